package com.zalmevex.mapview.util;

public class PolygonUtil {
	
	static{
		System.loadLibrary("Polygon");
	}
	
	/***
	 * 给线画宽，如果是多边形应该先判断点的顺序来进行确定
	 * @param points
	 * @param wide
	 * @return
	 */
	public native static float[] newLinePoints(float points[],float wide);
	
	
	/***
	 * 获取点的顺序结果 true 则需要倒置newPolygonPoints返回点，false 不需要倒置
	 * @param points
	 * @return
	 */
	public native static boolean needInvert(float points[]);
	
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
	 * @return
	 */
	public native static short[] getTrianglesIndices(final float points[],boolean mustinvert);
	
	/***
	 * 判断point是不是在polygon内部
	 * @param polygon
	 * @param triangles
	 * @param point
	 * @return
	 */
	public native static boolean containsPoint(float polygon[],short triangles[],float point[]);
	
	/***
	 * 获取多边形的中心, polygon 必须为多边形
	 * @param points 
	 * @return 返回中心点
	 */
	public static float[] getPolygonCenter(float points[]){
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
