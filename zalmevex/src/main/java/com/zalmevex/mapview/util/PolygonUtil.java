/*
 * Geometry helpers for flat coordinate arrays laid out as x0,y0,x1,y1. newPolygonPoints drops
 * repeated points and uses the signed area to reverse clockwise input into counter-clockwise
 * order. getTrianglesIndices clips ears from such a polygon into index triangles, and
 * containsPoint tests a point against them. lineToPolygon widens a polyline into a closed outline,
 * and the center methods average or pick middle vertices.
 */
package com.zalmevex.mapview.util;

import java.util.Arrays;

public class PolygonUtil {
	
	/***
	 * 给线画宽，如果是多边形应该先判断点的顺序来进行确定
	 * @param points
	 * @param wide 与上一点相差不超过wide个float精度单位的点视为重复点
	 * @return 新的点序列，去掉了重复点以及与首点重合的末点
	 */
	public static float[] newLinePoints(float points[],float wide){
		// An odd trailing value is ignored; with wide 0, [0,0, 1,1, 1,1, 0,0] becomes [0,0, 1,1]:
		// the repeated (1,1) and the closing (0,0) are dropped.
		int count = points.length/2;
		float ret[] = new float[count*2];
		int n = 0;
		for(int i=0;i<count;i++){
			float x = points[i*2];
			float y = points[i*2+1];
			if(n>0&&samePoint(x,y,ret[n*2-2],ret[n*2-1],wide)
					||i==count-1&&n>1&&samePoint(x,y,ret[0],ret[1],wide)){
				continue;
			}
			ret[n*2] = x;
			ret[n*2+1] = y;
			n++;
		}
		return Arrays.copyOf(ret,n*2);
	}
	
	/**
	 * Tolerance is counted in float ulps, so it grows with the coordinate's magnitude; wide 0
	 * means exact equality.
	 */
	private static boolean samePoint(float x0,float y0,float x1,float y1,float wide){
		return Math.abs(x0-x1)<=wide*Math.ulp(x1)&&Math.abs(y0-y1)<=wide*Math.ulp(y1);
	}
	
	/***
	 * 把线向两侧各偏移offset，得到围住这条线的闭合多边形：先左侧顺着线，再右侧逆着线
	 * @param line 线的点序列
	 * @param offset 单侧的宽度
	 * @return
	 */
	public static float[] lineToPolygon(float line[],float offset){
		// With count 2, slots 0 and 1 get the left points 0 and 1, and slots 2 and 3 the right
		// points 1 and 0. Needs at least two points and no equal neighbours, because segmentNormal
		// divides by the segment length.
		int count = line.length/2;
		float ret[] = new float[count*4];
		for(int i=0;i<count;i++){
			// 前后两段的左侧单位法线，端点只有一段
			float n0[] = segmentNormal(line,i>0?i-1:i);
			float n1[] = segmentNormal(line,i<count-1?i:i-1);
			// 两法线之和方向上的斜接点，夹角很尖时最多伸出2倍宽度
			float k = offset/Math.max(1+n0[0]*n1[0]+n0[1]*n1[1],0.5f);
			float dx = (n0[0]+n1[0])*k;
			float dy = (n0[1]+n1[1])*k;
			ret[i*2] = line[i*2]+dx;
			ret[i*2+1] = line[i*2+1]+dy;
			ret[(count*2-1-i)*2] = line[i*2]-dx;
			ret[(count*2-1-i)*2+1] = line[i*2+1]-dy;
		}
		return ret;
	}
	
	private static float[] segmentNormal(float line[],int i){
		float dx = line[i*2+2]-line[i*2];
		float dy = line[i*2+3]-line[i*2+1];
		float len = (float) Math.sqrt(dx*dx+dy*dy);
		return new float[]{-dy/len,dx/len};
	}
	
	
	/***
	 * 获取点的顺序结果 true 则需要倒置newPolygonPoints返回点，false 不需要倒置
	 * @param points
	 * @return
	 */
	public static boolean needInvert(float points[]){
		// 顺时针（有向面积为负）的需要倒置为逆时针
		return signedArea(points)<0;
	}
	
	/**
	 * Shoelace sum, positive for counter-clockwise order with y pointing up:
	 * (0,0),(1,0),(1,1),(0,1) gives 1.
	 */
	private static double signedArea(float points[]){
		int count = points.length/2;
		double area = 0;
		for(int i=0;i<count;i++){
			int j = (i+1)%count;
			area += (double)points[i*2]*points[j*2+1]-(double)points[j*2]*points[i*2+1];
		}
		return area/2;
	}
	
	/***
	 * 给线画宽，如果是多边形应该先判断点的顺序来进行确定
	 * @param points
	 * @param wide
	 * @return
	 */
	public static float[] newPolygonPoints(float points[],float wide){
		float ret[] = newLinePoints(points,wide);
		if(needInvert(ret)){
			int count = ret.length/2;
			for(int i=0;i<count/2;i++){
				float temx = ret[i*2];
				float temy = ret[i*2+1];
				ret[i*2] = ret[(count-1-i)*2];
				ret[i*2+1] = ret[(count-1-i)*2+1];
				ret[(count-1-i)*2] = temx;
				ret[(count-1-i)*2+1] = temy;
			}
			return ret;
		}else{
			return ret;
		}
	}
	
	/***
	 * 生成三角形序列
	 * @param points 点的序列
	 * @param mustinvert 是否需要必定内部为内在，true 点需要根据点的顺序进行判断，false 点的算法直接使用newPolygonPoints返回的即可
	 * @return 每3个为一个三角形的点序号（逆时针），凹多边形也可以；剖分不出来（少于3点、自交等）返回null
	 */
	public static short[] getTrianglesIndices(final float points[],boolean mustinvert){
		int count = points.length/2;
		if(count<3){
			return null;
		}
		// 剩余顶点的序号，按逆时针排列，逐个割掉"耳朵"
		int v[] = new int[count];
		boolean invert = mustinvert&&needInvert(points);
		for(int i=0;i<count;i++){
			v[i] = invert?count-1-i:i;
		}
		// count-3 clipped ears plus the final triangle fill exactly (count-2)×3 indices; the short
		// casts limit input to 32768 points.
		short ret[] = new short[(count-2)*3];
		int n = count,k = 0,i = 0,fails = 0;
		while(n>3){
			int a = v[(i+n-1)%n],b = v[i],c = v[(i+1)%n];
			if(isEar(points,v,n,a,b,c)){
				ret[k++] = (short)a;
				ret[k++] = (short)b;
				ret[k++] = (short)c;
				// Removes b; i now refers to c, and i %= n wraps it when b was last.
				System.arraycopy(v,i+1,v,i,n-i-1);
				n--;
				i %= n;
				fails = 0;
			}else{
				i = (i+1)%n;
				// More than n non-ears in a row is a full pass without progress, as with
				// self-intersecting input.
				if(++fails>n){
					return null;
				}
			}
		}
		ret[k++] = (short)v[0];
		ret[k++] = (short)v[1];
		ret[k++] = (short)v[2];
		return ret;
	}
	
	private static double cross(float p[],int a,int b,float x,float y){
		// Cross product of a→b and a→(x,y): positive when the point lies left of a→b.
		return ((double)p[b*2]-p[a*2])*((double)y-p[a*2+1])-((double)p[b*2+1]-p[a*2+1])*((double)x-p[a*2]);
	}
	
	private static boolean isEar(float p[],int v[],int n,int a,int b,int c){
		double area = cross(p,a,b,p[c*2],p[c*2+1]);
		if(area<0){// 凹点
			return false;
		}
		if(area==0){// 共线或重复点，割掉不改变多边形
			return true;
		}
		// Any other remaining vertex inside or on the triangle blocks the ear; vertices sharing
		// coordinates with a, b or c are skipped.
		for(int j=0;j<n;j++){
			float x = p[v[j]*2],y = p[v[j]*2+1];
			if(x==p[a*2]&&y==p[a*2+1]||x==p[b*2]&&y==p[b*2+1]||x==p[c*2]&&y==p[c*2+1]){
				continue;
			}
			if(inTriangle(p,a,b,c,x,y)){
				return false;
			}
		}
		return true;
	}
	
	// 点在三角形内或边上
	private static boolean inTriangle(float p[],int a,int b,int c,float x,float y){
		double d1 = cross(p,a,b,x,y),d2 = cross(p,b,c,x,y),d3 = cross(p,c,a,x,y);
		// True unless the signs are mixed, so either winding works.
		return !((d1<0||d2<0||d3<0)&&(d1>0||d2>0||d3>0));
	}
	
	/***
	 * 判断point是不是在polygon内部
	 * @param polygon
	 * @param triangles
	 * @param point
	 * @return
	 */
	public static boolean containsPoint(float polygon[],short triangles[],float point[]){
		// Expects triangles built by getTrianglesIndices for the same polygon array; points on
		// shared edges count as inside.
		for(int i=0;i<triangles.length/3;i++){
			if(inTriangle(polygon,triangles[i*3],triangles[i*3+1],triangles[i*3+2],point[0],point[1])){
				return true;
			}
		}
		return false;
	}
	
	/***
	 * 获取多边形的中心, polygon 必须为多边形
	 * @param points 
	 * @return 返回中心点
	 */
	public static float[] getPolygonCenter(float points[]){
		// Vertex mean, not the area centroid; empty input gives NaN.
		int count = points.length/2;
		float[] ret  ={0,0};
		for(int i=0;i<count;i++){
			ret[0] += points[i*2];
			ret[1] += points[i*2+1];
		}
		ret[0] /= count;
		ret[1] /= count;
		return ret;
	}
	
	/***
	 * 获取线段的中心，polygon 必须为线图形
	 * @param points
	 */
	public static float[] getLineCenter(float points[]){
		// For an even count, 4 points give the mean of points 1 and 2; the middle is by index, not
		// length, and at least one point is needed.
		int count = points.length/2;
		float[] ret  ={0,0};
		if(count % 2 == 0){
			ret[0] = (points[(count/2-1)*2] + points[(count/2)*2]) / 2;
			ret[1] = (points[(count/2-1)*2+1] + points[(count/2)*2+1]) / 2;
		}else{
			ret[0] = points[(count/2)*2];
			ret[1] = points[(count/2)*2+1];
		}
		return ret;
	}
	
	/***
	 * 获取多边形的中心
	 * @param points
	 * @return 返回中心点
	 */
	public static double[] getPolygonCenter(double points[]){
		int count = points.length/2;
		double[] ret  ={0,0};
		for(int i=0;i<count;i++){
			ret[0] += points[i*2];
			ret[1] += points[i*2+1];
		}
		ret[0] /= count;
		ret[1] /= count;
		return ret;
	}
	
	/***
	 * 获取线段的中心
	 * @param points
	 * @return
	 */
	public static double[] getLineCenter(double points[]){
		// Same middle-by-index rule as the float version, in double precision.
		int count = points.length/2;
		double[] ret  ={0,0};
		if(count % 2 == 0){
			ret[0] = (points[(count/2-1)*2] + points[(count/2)*2]) / 2;
			ret[1] = (points[(count/2-1)*2+1] + points[(count/2)*2+1]) / 2;
		}else{
			ret[0] = points[(count/2)*2];
			ret[1] = points[(count/2)*2+1];
		}
		return ret;
	}
}
