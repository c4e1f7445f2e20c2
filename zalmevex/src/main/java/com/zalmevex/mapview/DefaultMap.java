/*
 * Base for map definitions that turns a subclass's settings into the geometry the renderer uses.
 * init runs once: it fills in defaults, lets preInit replace them, and then derives degrees per
 * world unit, the world rectangle, per-level scale ranges and tile sizes. The current level sets
 * the tile size and index bounds through refresh. onScale moves between levels, and the conversion
 * and index methods read that state, so init must run before them.
 */
package com.zalmevex.mapview;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class DefaultMap {

	/**
	 * init fills every field with defaults before preInit sees it. Region arrays hold minLon,
	 * minLat, maxLon, maxLat.
	 */
	public class PreInitStruct {
		public int levelRegion[];// 设置等级以及等级区域
		public double maxResolution;// 设置最大分辨率，等级顺序如下，1 2 4 8 16 ...
		public String mapName;// 地图名字
		public float ratio;// 地图的缩放比例
		public double[] mapRegion;// 地图范围，地图范围将限制缩放以及拖动的范围
		public double[] mapMoveBound;// 地图拖动的移动范围
		public float[] skewRegion;// 地图的侧转范围
		public boolean rotateable;// 地图能否旋转
		public boolean skewable;// 地图能否斜视
		public ImageMap_Image imageMap;
	}

	/**
	 * Supplies a tile URL and path per map, level and x/y index, plus one undermost image. It is
	 * used only when preInit sets imageMap.
	 */
	public interface ImageMap_Image {
		abstract String getImageUrl(String map, int level, int lon, int lat);

		abstract String getImagePath(String map, int level, int lon, int lat);

		abstract String getUndermostUrl(String map);

		abstract String getUndermostPath(String map);
	}

	/**
	 * May edit and return the struct it is given, or return another. The result must not be null,
	 * since init reads it straight away.
	 */
	public abstract PreInitStruct preInit(PreInitStruct info);

	public abstract void onInit();

	private ArrayList<float[]> scales = new ArrayList<float[]>();
	private ArrayList<Double> imageMapSize = new ArrayList<Double>();

	private boolean initialized = false;
	boolean isImageMap;
	ImageMap_Image imageMap;
	private double[] mapRegion = { -180, -90, 180, 270 };

	private int[] levelRegion = { 0, 1 };
	float[] underMostVerstex;
	private float[] scaleRegion = { 1, 2 };
	float[] skewRegion = { -60, 0 };
	private float[] worldRegion = { -1, -1, 1, 1 };
	float worldBound[] = { -1, -1, 1, 1 };
	String mapName;

	boolean rotateable;
	boolean skewable;

	private double degPerWorld; // 每单位world对应的度数
	private double mapImageSize;// 地图瓦片的大小
	private float worldImageSize;
	int currentLevel;

	/**
	 * Returns false without changing anything on any call after the first.
	 */
	boolean init(float raito) {
		if (initialized)
			return false;
		initialized = true;
		PreInitStruct info = new PreInitStruct();
		info.imageMap = null;
		info.levelRegion = new int[] { 0, 9 };
		info.mapMoveBound = new double[] { -180, -90, 180, 270 };
		info.mapRegion = new double[] { -180, -90, 180, 270 };
		info.mapName = "default";
		info.maxResolution = 1.40625;
		info.ratio = raito;
		info.rotateable = true;
		info.skewable = true;
		info.skewRegion = new float[] { -50, 0 };
		info = preInit(info);
		isImageMap = info.imageMap != null;
		imageMap = info.imageMap;
		levelRegion = info.levelRegion;
		mapRegion = info.mapRegion;
		mapName = info.mapName;
		// With the default, 1.40625 * 256 = 360, so one level-0 tile spans 360 degrees.
		double imageSize = info.maxResolution * 256;
		float ratio = info.ratio;
		rotateable = info.rotateable;
		skewable = info.skewable;
		skewRegion = info.skewRegion;
		double degWidth = mapRegion[2] - mapRegion[0];
		double degHeight = mapRegion[3] - mapRegion[1];
		double degLarger = degWidth > degHeight ? degWidth : degHeight;
		// The default map is 360 by 360 degrees; with ratio 1 that gives 180 degrees per world
		// unit and a world rectangle of -1,-1,1,1.
		degPerWorld = degLarger / (2 / ratio);
		double raitoWidth = degWidth / degLarger;
		double raitoHeight = degHeight / degLarger;// 宽高比
		// The shorter side stops early. For a map 360 wide by 180 tall at ratio 1, raitoHeight is
		// 0.5, so top = (0.5*2-1)/1 = 0.
		worldRegion = new float[] { -1 / ratio, -1 / ratio,
				(float) (raitoWidth * 2 - 1) / ratio,
				(float) (raitoHeight * 2 - 1) / ratio };

		// The move bound in world units, offset from mapRegion's lower corner like any point.
		worldBound = map2World2f(info.mapMoveBound);

		float scalefrom = 1;// 起始值
		float scaleto = 2;// 结束值
		scales.clear();
		imageMapSize.clear();

		// 初始化地图缩放，以及地图图片数据
		scales.add(new float[] { scalefrom, scaleto });
		imageMapSize.add(imageSize);
		// Level i covers scales [2^i, 2^(i+1)), and its tile size halves each level. The lists
		// hold levelRegion[1]+1 entries, so currentLevel must stay within 0..levelRegion[1].
		for (int i = 1; i <= levelRegion[1]; i++) {
			scalefrom = scaleto;
			scaleto *= 2;
			imageSize /= 2;
			scales.add(new float[] { scalefrom, scaleto });
			imageMapSize.add(imageSize);
		}
		// Level 0 is used briefly so that underMostVerstex gets the corners of the single level-0
		// tile (0,0); then the start level takes over.
		currentLevel = 0;
		refresh();
		underMostVerstex = getImageWorldRegion3f(0, 0);
		currentLevel = levelRegion[0];
		refresh();
		return true;
	}

	/*
	 * 根据当前level更新缩放区间、瓦片大小以及瓦片索引边界
	 */
	private final void refresh() {
		// At level 0 with the defaults, worldImageSize = 360/180 = 2, the min indices are 0 and
		// the max indices are (1-(-1))/2 = 1.
		scaleRegion = scales.get(currentLevel);
		mapImageSize = imageMapSize.get(currentLevel);
		worldImageSize = (float) (mapImageSize / degPerWorld);
		// 设定地图的Index边界
		minIndexX = (int) ((worldBound[0] - worldRegion[0]) / worldImageSize);
		minIndexY = (int) ((worldBound[1] - worldRegion[1]) / worldImageSize);
		maxIndexX = (int) ((worldBound[2] - worldRegion[0]) / worldImageSize);
		maxIndexY = (int) ((worldBound[3] - worldRegion[1]) / worldImageSize);
	}

	/**
	 * Converts lon/lat pairs; an odd trailing slot stays 0. With the defaults, (0,0) maps to x =
	 * 180/180-1 = 0 and y = 90/180-1 = -0.5.
	 */
	public final float[] map2World2f(double lonlat[]) {
		float ret[] = new float[lonlat.length];
		for (int i = 0; i < lonlat.length / 2; i++) {
			ret[i * 2] = (float) ((lonlat[i * 2] - mapRegion[0]) / degPerWorld + worldRegion[0]);
			ret[i * 2 + 1] = (float) ((lonlat[i * 2 + 1] - mapRegion[1]) / degPerWorld + worldRegion[1]);
		}
		return ret;
	}

	/**
	 * Exact inverse of map2World2f, using the same origin and scale.
	 */
	public final double[] world2f2Map(float world[]) {
		double ret[] = new double[world.length];
		for (int i = 0; i < world.length / 2; i++) {
			ret[i * 2] = (world[i * 2] - worldRegion[0]) * degPerWorld + mapRegion[0];
			ret[i * 2 + 1] = (world[i * 2 + 1] - worldRegion[1]) * degPerWorld + mapRegion[1];
		}
		return ret;
	}

	/**
	 * With 180 degrees per world unit, 111319.49 m is 1 degree, or 1/180 of a world unit.
	 */
	public final float meter2World(float meter) {
		double deg = meter / 111319.49079327358;// 每度对应的米数
		return (float) (deg / degPerWorld);
	}

	public native float getMeterFromWorld(float worldLength);

	public native ByteBuffer newMapByArray(float source[]);

	public native ByteBuffer newMapByDirect(ByteBuffer source);

	public native ByteBuffer newWorld2fByArray(double source[]);

	public native ByteBuffer newWorld2fByDirect(ByteBuffer source);

	public native float getWorldFromMeter(float meter);

	/*
	 * 返回区块全局平面坐标
	 */
	final float[] getImageWorldRegion2f(int x, int y) {
		return new float[] { worldRegion[0] + x * worldImageSize, worldRegion[1] + y * worldImageSize, worldRegion[0] + (x + 1) * worldImageSize,
				worldRegion[1] + (y + 1) * worldImageSize };
	}

	/*
	 * 返回区块全局平面坐标
	 */
	final float[] getImageWorldRegion3f(int x, int y) {
		float[] region = new float[] { worldRegion[0] + x * worldImageSize, worldRegion[1] + y * worldImageSize, worldRegion[0] + (x + 1) * worldImageSize,
				worldRegion[1] + (y + 1) * worldImageSize };
		// Returns the corners as x,y,0 triples: left-top, right-top, right-bottom, left-bottom.
		return new float[] { region[0], region[3], 0, region[2], region[3], 0, region[2], region[1], 0, region[0], region[1], 0 };
	}

	private int minIndexX;
	private int minIndexY;
	private int maxIndexX;
	private int maxIndexY;

	/*
	 * 返回瓦片图片的url和路径
	 */
	final String getImageUrl(int level, int x, int y) {
		return imageMap.getImageUrl(mapName, level, x, y);
	}

	final String getImagePath(int level, int x, int y) {
		return imageMap.getImagePath(mapName, level, x, y);
	}

	final String getUndermostUrl() {
		return imageMap.getUndermostUrl(mapName);
	}

	final String getUndermostPath() {
		return imageMap.getUndermostPath(mapName);
	}

	/**
	 * Example with levels 0 to 9: a scale of 5 fails [1,2) and [2,4), then lands in level 2 at
	 * [4,8) and is returned unchanged. A scale of 2000 passes every level, ends at level 9 and
	 * returns 1024.
	 */
	final float onScale(float scale) {
		// 通过level对象，返回此scale所对应的基础层数，用于大致估计生成地图
		// 判断如果移动后还在同scale区域内，则直接返回原scale
		if (scaleRegion[0] <= scale && scaleRegion[1] > scale) {
			return scale;
		}
		// A scale below the lowest allowed level is clamped to that level's lower bound.
		float[] s = scales.get(levelRegion[0]);
		if (s[0] > scale) {
			currentLevel = levelRegion[0];
			refresh();
			return s[0];
		}
		for (int i = levelRegion[0]; i <= levelRegion[1]; i++) {
			s = scales.get(i);
			if (scale < s[1]) {
				currentLevel = i;
				refresh();
				return scale;
			}
		}
		currentLevel = levelRegion[1];
		refresh();
		return s[1];
	}

	/**
	 * Truncates world edges into tile indices at the current level, then clamps them to the
	 * move-bound indices computed by refresh.
	 */
	final int[] getImageIndicesRegion(float[] worldRegion) {
		int x0 = (int) ((worldRegion[0] - this.worldRegion[0]) / worldImageSize);
		int x1 = (int) ((worldRegion[2] - this.worldRegion[0]) / worldImageSize);
		int y0 = (int) ((worldRegion[1] - this.worldRegion[1]) / worldImageSize);
		int y1 = (int) ((worldRegion[3] - this.worldRegion[1]) / worldImageSize);
		if (x0 < minIndexX) {
			x0 = minIndexX;
		}
		if (y0 < minIndexY) {
			y0 = minIndexY;
		}
		if (x1 > maxIndexX) {
			x1 = maxIndexX;
		}
		if (y1 > maxIndexY) {
			y1 = maxIndexY;
		}
		return new int[] { x0, y0, x1, y1 };
	}
}
