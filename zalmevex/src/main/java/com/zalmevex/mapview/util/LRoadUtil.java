/*
 * Builds a directed road graph from coordinate pairs and finds a shortest route between any two
 * coordinates. addRoadLine maps each end coordinate to a point index through getIndex and stores
 * the segment length under an "i-->j" key, and initFastSearch can copy that table into a dense
 * matrix. searchRoad snaps both query coordinates to their nearest road points, runs the queue
 * search on the matrix or on the key table, and maps the index path back to coordinates.
 */
package com.zalmevex.mapview.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LRoadUtil {
	private ArrayList<double[]> points = new ArrayList<double[]>();// 道路点
	private HashMap<String, Integer> pointsSearch = new HashMap<String, Integer>();// 搜索用点
	/**
	 * Keys are directed: a segment added from h1 to h2 cannot be used from h2 to h1 unless it is
	 * added again, and adding a pair again overwrites its length.
	 */
	private HashMap<String, Float> fromTo = new HashMap<String, Float>();// 道路对
	private float lengths[][];// 加速路线
	private final static float UNREACHABLE = -1;

	/**
	 * 增加道路线，自定义长度
	 * @param h1 点
	 * @param h2 点
	 * @param len 自定义长度
	 */
	void addRoadLine(double[] h1, double[] h2, float len) {
		int i1 = getIndex(h1);
		int i2 = getIndex(h2);
		fromTo.put(createFromToKey(i1, i2), len);
	}

	/**
	 * 增加道路线
	 * @param h1
	 * @param h2
	 */
	public void addRoadLine(double[] h1, double[] h2) {
		int i1 = getIndex(h1);
		int i2 = getIndex(h2);
		fromTo.put(createFromToKey(i1, i2), getMeterLength(h1, h2));
	}

	/**
	 * 初始化道路搜索方法
	 */
	public void initFastSearch() {
		// Built only from the points known at this moment, so call it after all roads are added;
		// the matrix holds points.size() squared floats.
		float lentem[][] = new float[points.size()][points.size()];
		for (int i = 0; i < lentem.length; i++)
			for (int j = 0; j < lentem[i].length; j++) {
				if (fromTo.containsKey(i + "-->" + j)) {
					lentem[i][j] = fromTo.get(i + "-->" + j);
				} else {
					lentem[i][j] = UNREACHABLE;
				}
			}
		this.lengths = lentem;
	}

	/***
	 * 查找经纬度路线
	 * @param p1
	 * @param p2
	 * @return
	 */
	public double[] searchRoad(double[] p1, double[] p2) {
		ArrayList<double[]> ret = new ArrayList<double[]>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		if (lengths == null) {
			Dijsktra(getNearPoint(p1), getNearPoint(p2), indexes);

		} else {
			Dijsktra(lengths, getNearPoint(p1), getNearPoint(p2), indexes);
		}
		for (int i = 0; i < indexes.size(); i++) {
			double[] p = points.get(indexes.get(i));
			if (p != null) {
				ret.add(p);
			}
		}
		// The result is flattened as x0,y0,x1,y1,...; when no route exists the index path still
		// holds the end point, so one coordinate pair comes back.
		double[] retl = new double[ret.size() * 2];
		for (int i = 0; i < ret.size(); i++) {
			retl[i * 2] = ret.get(i)[0];
			retl[i * 2 + 1] = ret.get(i)[1];
		}
		return retl;
	}

	/***
	 * 获取最短路径
	 * @param p1
	 * @param p2
	 * @param ret
	 * @return
	 */
	float searchRoad(double[] p1, double[] p2, ArrayList<double[]> ret) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		// Returns the route length, 0 when both coordinates snap to the same point, or
		// UNREACHABLE; path points are appended to the caller's ret.
		float len = UNREACHABLE;
		// A matrix from before points were added is too small, so the road table is read instead.
		if (lengths == null || lengths.length != points.size()) {
			len = Dijsktra(getNearPoint(p1), getNearPoint(p2), indexes);

		} else {
			len = Dijsktra(lengths, getNearPoint(p1), getNearPoint(p2), indexes);
		}
		for (int i = 0; i < indexes.size(); i++) {
			double[] p = points.get(indexes.get(i));
			if (p != null) {
				ret.add(p);
			}
		}
		return len;
	}

	private int getIndex(double[] p) {
		// Points are matched by exact coordinate text, so equal coordinates share one index and
		// nearly equal ones get separate indexes.
		String key = p[0] + "," + p[1];
		int ret;
		if (pointsSearch.containsKey(key)) {
			ret = pointsSearch.get(key);
		} else {
			ret = points.size();
			points.add(p);
			pointsSearch.put(key, ret);
		}
		return ret;
	}

	/**
	 *
	 * @param start
	 * @param end
	 * @param ret
	 * @return 返回最短的路经的距离
	 */
	private float Dijsktra(int start, int end, ArrayList<Integer> ret) {
		int len = points.size();
		float[] shortPath = new float[len];
		int[] lastPoint = new int[len];
		// A label-correcting search: a point is queued again each time its distance improves, so
		// with non-negative lengths it ends once no distance can shrink.
		LinkedList<Integer> queue = new LinkedList<Integer>();
		for (int i = 0; i < shortPath.length; i++) {
			shortPath[i] = UNREACHABLE;
			lastPoint[i] = -1;
		}
		shortPath[start] = 0;
		for (int i = 0; i < len; i++) {
			String key = createFromToKey(start, i);
			if (fromTo.containsKey(key)) {
				queue.add(i);
				shortPath[i] = fromTo.get(key);
				lastPoint[i] = start;
			}
		}
		while (queue.size() > 0) {
			// Each pop scans every point and builds a key string for it, which the matrix variant
			// avoids.
			int p = queue.remove(0);
			for (int j = 0; j < len; j++) {
				String key = createFromToKey(p, j);
				if (fromTo.containsKey(key)) {// 寻找p可达节点
					float len1 = fromTo.get(key) + shortPath[p];// 计算p到从起点到此节点的距离

					// UNREACHABLE is tested first because -1 would otherwise beat any real
					// distance; the start keeps 0, so its lastPoint stays -1.
					if (shortPath[j] == UNREACHABLE || shortPath[j] > len1) {// 如果节点j的距离大于此距离的话
						queue.add(j);
						shortPath[j] = len1;
						lastPoint[j] = p;
					}
				}
			}
		}
		// Walks predecessors back from end: with start 0, lastPoint[5]=3 and lastPoint[3]=0 give
		// ret [0,3,5]; an end that was never reached gives only [end].
		int last = lastPoint[end];
		ret.add(0, end);
		while (last != start && last != -1) {
			ret.add(0, last);
			last = lastPoint[last];
		}
		if (last != -1)
			ret.add(0, last);

		return shortPath[end];
	}

	/**
	 *
	 * @param weight
	 *            无路则为-1
	 * @param start
	 * @param end
	 * @param ret
	 * @return 返回最短的路经的距离，没有路径则为-1
	 */
	private float Dijsktra(float weight[][], int start, int end,
			ArrayList<Integer> ret) {
		int len = points.size();
		float[] shortPath = new float[len];
		int[] lastPoint = new int[len];
		LinkedList<Integer> queue = new LinkedList<Integer>();
		for (int i = 0; i < shortPath.length; i++) {
			shortPath[i] = UNREACHABLE;
			lastPoint[i] = -1;
		}
		shortPath[start] = 0;
		// Same search as the key-table version, reading lengths from weight, which must be at
		// least points.size() square.
		for (int i = 0; i < len; i++) {
			if (weight[start][i] != UNREACHABLE) {
				queue.add(i);
				shortPath[i] = weight[start][i];
				lastPoint[i] = start;
			}
		}
		while (queue.size() > 0) {
			int p = queue.remove(0);
			for (int j = 0; j < len; j++) {
				if (weight[p][j] != UNREACHABLE) {// 寻找p可达节点
					float len1 = weight[p][j] + shortPath[p];// 计算p到从起点到此节点的距离

					if (shortPath[j] == UNREACHABLE || shortPath[j] > len1) {// 如果节点j的距离大于此距离的话
						queue.add(j);
						shortPath[j] = len1;
						lastPoint[j] = p;
					}
				}
			}
		}
		int last = lastPoint[end];
		ret.add(0, end);
		while (last != start && last != -1) {
			ret.add(0, last);
			last = lastPoint[last];
		}
		if (last != -1)
			ret.add(0, last);

		return shortPath[end];
	}

	private String createFromToKey(int i1, int i2) {
		return i1 + "-->" + i2;
	}

	private float getMeterLength(double[] p1, double[] p2) {
		double x = p1[0] - p2[0];
		double y = p1[1] - p2[1];
		double dl = Math.sqrt(x * x + y * y);
		// Scales the planar distance by a fixed factor; coordinates that differ by 0.001 on both
		// axes give 0.0014142 times the factor, about 157.4.
		return (float) (111319.49079327358 * dl);
	}

	private double lengthFake(double[] p, double[] w) {
		double x = p[0] - w[0];
		double y = p[1] - w[1];
		return x * x + y * y;
	}

	/**
	 * Linear scan by squared distance (no square root needed to compare); returns 0 when no point
	 * is stored.
	 */
	private int getNearPoint(double[] h1) {
		int ret = 0;
		double minlength = Double.MAX_VALUE;
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i) != null) {
				double len = lengthFake(h1, points.get(i));
				if (minlength > len) {
					ret = i;
					minlength = len;
				}
			}
		}
		return ret;
	}

}
