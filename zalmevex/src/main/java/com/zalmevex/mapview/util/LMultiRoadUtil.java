/*
 * Finds a shortest route that crosses several named places, each with its own LRoadUtil that
 * routes within that place. Callers register places with addRoadUtil and then link them with
 * addRelation, which records a directed connection from an exit point in one place to an entry
 * point in another, with a fixed cost and an action name. searchRoads then runs a FIFO
 * label-correcting search over (place, entry point) states, where each within-place leg costs what
 * LRoadUtil.searchRoad returns. The winning chain is rebuilt into one SearchResult per leg. Every
 * per-place list grows in step with rus, so the same index picks out the same place in all of
 * them.
 */
package com.zalmevex.mapview.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

//多条道路组合查询类
public class LMultiRoadUtil {
	/**
	 * Maps each place name to its index. rus, keys and each per-place list below are addressed by
	 * that index.
	 */
	HashMap<String,Integer> indexes=new HashMap<String, Integer>();
	ArrayList<LRoadUtil> rus=new ArrayList<LRoadUtil>();
	ArrayList<String> keys=new ArrayList<String>();
	
	/**
	 * One directed connection between two places: the exit point in the source, the entry point in
	 * the target, their per-place indices, the connection cost and the action name.
	 */
	class RelationPoint{
		int istart,iend,outIndex,inIndex;
		double[] start,end;
		float length;
		String actionName;
		public RelationPoint(int istart, int outIndex, int iend, int inIndex,
				double[] start, double[] end, float length,String actionName) {
			this.istart = istart;
			this.outIndex = outIndex;
			this.iend = iend;
			this.inIndex = inIndex;
			this.start = start;
			this.end = end;
			this.length = length;
			this.actionName=actionName;
		}
	}
	

	
	/**
	 * Adjacency lists without duplicates. toPlace[i] lists the places that i links to, and
	 * fromPlace[i] lists the places that link into i.
	 */
	ArrayList<ArrayList<Integer>> toPlace=new ArrayList<ArrayList<Integer>>();
	ArrayList<ArrayList<Integer>> fromPlace=new ArrayList<ArrayList<Integer>>();
	/**
	 * Exit and entry points per place, each paired with a map from an "x,y" key to the point's
	 * index, so equal coordinates share one index.
	 */
	ArrayList<ArrayList<double[]>> outPoints=new ArrayList<ArrayList<double[]>>();
	ArrayList<HashMap<String,Integer>> outPointsSearch=new ArrayList<HashMap<String,Integer>>();
	ArrayList<ArrayList<double[]>> inPoints=new ArrayList<ArrayList<double[]>>();
	ArrayList<HashMap<String,Integer>> inPointsSearch=new ArrayList<HashMap<String,Integer>>();
	/**
	 * Keyed by createRelationKey(source, target). A pair of places can hold several connections.
	 */
	HashMap<String,ArrayList<RelationPoint>> relations=new HashMap<String, ArrayList<RelationPoint>>();

	/**
	 * A name that is already registered is ignored, so the first LRoadUtil stays. Appending to
	 * every parallel list here keeps the indices aligned.
	 */
	public void addRoadUtil(String name,LRoadUtil ru){
		if(!indexes.containsKey(name)){
			int index=rus.size();
			indexes.put(name, index);
			rus.add(ru);
			keys.add(name);
			toPlace.add(new ArrayList<Integer>());
			fromPlace.add(new ArrayList<Integer>());
			outPoints.add(new ArrayList<double[]>());
			inPoints.add(new ArrayList<double[]>());
			outPointsSearch.add(new HashMap<String, Integer>());
			inPointsSearch.add(new HashMap<String, Integer>());
		}
		
	}
	/**
	 * Returns false and records nothing unless both names are registered. Adding the same pair
	 * again is allowed and appends another RelationPoint. The int length is stored as a float
	 * cost.
	 */
	public boolean addRelation(String name1,double[] point1,String name2,double[] point2,int length,String actionName){
		boolean ok=false;
		if(indexes.containsKey(name1)&&indexes.containsKey(name2)){
			int istart=indexes.get(name1),iend=indexes.get(name2);
			int outIndex=getOutPointIndex(istart, point1);
			int inIndex=getInPointIndex(iend, point2);
			if(!toPlace.get(istart).contains(iend)){
				toPlace.get(istart).add(iend);
			}
			if(!fromPlace.get(iend).contains(istart)){
				fromPlace.get(iend).add(istart);
			}
			String key=createRelationKey(istart, iend);
			if(!relations.containsKey(key)){
				relations.put(key, new ArrayList<LMultiRoadUtil.RelationPoint>());
			}
			ArrayList<RelationPoint> rps=relations.get(key);
			rps.add(new RelationPoint(istart, outIndex, iend, inIndex, point1, point2, length,actionName));
			ok=true;
		}
		return ok;
	}
	//获得一个点的外链接编号
	private int getOutPointIndex(int place,double[] point){
		int ret=0;
		// Only the first two coordinates form the key: {1.5, 2.0} gives "1.5,2.0". A new point
		// gets the next index, which is the current list size.
		String key=point[0]+","+point[1];
		if(outPointsSearch.get(place).containsKey(key)){
			ret=outPointsSearch.get(place).get(key);
		}else{
			ret=outPoints.get(place).size();
			outPoints.get(place).add(point);
			outPointsSearch.get(place).put(key, ret);
		}
		return ret;
	}
	//获取一个点的内链接
	private int getInPointIndex(int place,double[] point){
		int ret=0;
		String key=point[0]+","+point[1];
		if(inPointsSearch.get(place).containsKey(key)){
			ret=inPointsSearch.get(place).get(key);
		}else{
			ret=inPoints.get(place).size();
			inPoints.get(place).add(point);
			inPointsSearch.get(place).put(key, ret);
		}
		return ret;
	}
	/**
	 * For indices 2 and 5 this gives "2-->5". addRelation and search must build keys the same way.
	 */
	private String createRelationKey(int start,int end){
		return start+"-->"+end;
	}
	
	/**
	 * Back-pointer for rebuilding the route: the place and entry index a state was reached from.
	 * lastInIndex -1 means the state was reached directly from the start place.
	 */
	class LastItem{
		int lastID,lastInIndex;

		public LastItem(int lastID, int lastInIndex) {
			super();
			this.lastID = lastID;
			this.lastInIndex = lastInIndex;
		}
		
	}
	//搜索
	float search(double[] start,int istart,double[] end,int iend,ArrayList<SearchResult> ret){
		// shortPath[place][entry] holds the best cost found so far, with -1 meaning unreached. A
		// state goes back on the queue every time its cost improves, so the loop ends only when no
		// connection can lower any cost. The chosen legs are prepended to ret, and the total is
		// returned, or -1 if no route exists.
		LinkedList<QueueItem> queue=new LinkedList<QueueItem>();
		float[][] shortPath=new float[rus.size()][];
		String[][] actionName=new String[rus.size()][];
		LastItem[][] lastPlace=new LastItem[rus.size()][];
		ArrayList<double[]>[][] shortPoints=new ArrayList[rus.size()][];
		// Indexed by the destination's entry points: the leg from each entry to end, the best full
		// total through that entry, and that leg's points.
		float[] endLengths=new float[inPoints.get(iend).size()];
		float[] endLengthAll=new float[inPoints.get(iend).size()];
		ArrayList<double[]>[] endPoints=new ArrayList[inPoints.get(iend).size()];
		
		for(int i=0;i<shortPath.length;i++){
			shortPath[i]=new float[inPoints.get(i).size()];
			shortPoints[i]=new ArrayList[inPoints.get(i).size()];
			actionName[i]=new String[inPoints.get(i).size()];
			lastPlace[i]=new LastItem[inPoints.get(i).size()];
			for(int j=0;j<shortPath[i].length;j++){
				shortPath[i][j]=-1;
				lastPlace[i][j]=null;
				shortPoints[i][j]=new ArrayList<double[]>();
			}
		}
		ArrayList<double[]> inEnd=inPoints.get(iend);
		for(int i=0;i<inEnd.size();i++){
			endLengthAll[i]=-1;
			endPoints[i]=new ArrayList<double[]>();
			// A negative result from searchRoad marks that entry as unable to reach end, and such
			// entries are skipped later.
			endLengths[i]=rus.get(iend).searchRoad(inEnd.get(i),end,endPoints[i]);
		}
		// Seeds the queue. From start, the route runs inside the start place to each exit point
		// and then across the connection. lenTem must be strictly positive, so a zero-length first
		// leg is not accepted.
		ArrayList<Integer> toId=toPlace.get(istart);
		for(int i=0;i<toId.size();i++){
			int id=toId.get(i);
			ArrayList<RelationPoint> rps=relations.get(createRelationKey(istart, id));
			for(int j=0;j<rps.size();j++){
				RelationPoint rp=rps.get(j);
				ArrayList<double[]> lineTem=new ArrayList<double[]>();
				float lenTem=rus.get(istart).searchRoad(start, rp.start, lineTem);
				if(lenTem>0&&(shortPath[id][rp.inIndex]==-1||shortPath[id][rp.inIndex]>lenTem+rp.length)){
					shortPath[id][rp.inIndex]=lenTem+rp.length;
					shortPoints[id][rp.inIndex]=lineTem;
					actionName[id][rp.inIndex]=rp.actionName;
					lastPlace[id][rp.inIndex]=new LastItem(istart, -1);
					QueueItem qi=new QueueItem();
					qi.id=id;
					qi.inIndex=rp.inIndex;
					qi.inPoint=rp.end;
					queue.add(qi);
				}
			}
		}
		while(queue.size()>0){
			QueueItem p=queue.removeFirst();
			ArrayList<Integer> toId1=toPlace.get(p.id);
			// When the destination is popped, its totals are refreshed from the current best
			// arrival costs.
			if(p.id==iend){
				for(int s=0;s<endLengths.length;s++){
					if(shortPath[iend][s]>0&&endLengths[s]>=0){
						endLengthAll[s]=shortPath[iend][s]+endLengths[s];
					}
				}
			}
			for(int i=0;i<toId1.size();i++){
				int id=toId1.get(i);
				ArrayList<RelationPoint> rps=relations.get(createRelationKey(p.id, id));
				for(int j=0;j<rps.size();j++){
					ArrayList<double[]> lineTem=new ArrayList<double[]>();
					RelationPoint rp=rps.get(j);
					float lenTem=rus.get(p.id).searchRoad(p.inPoint, rp.start, lineTem);
					if(lenTem<0)continue;
					// The candidate cost is the arrival cost of the popped state, plus the leg
					// inside its place, plus the connection cost.
					lenTem+=rp.length+shortPath[p.id][p.inIndex];
					if(shortPath[id][rp.inIndex]==-1||shortPath[id][rp.inIndex]>lenTem){
						shortPath[id][rp.inIndex]=lenTem;
						shortPoints[id][rp.inIndex]=lineTem;
						actionName[id][rp.inIndex]=rp.actionName;
						lastPlace[id][rp.inIndex]=new LastItem(p.id, p.inIndex);
						QueueItem qi=new QueueItem();
						qi.id=id;
						qi.inIndex=rp.inIndex;
						qi.inPoint=rp.end;
						queue.add(qi);
					}
					// Relaxing a connection into the destination updates that entry's total right
					// away, keeping the smaller value.
					if(id==iend){
						
						if(shortPath[id][rp.inIndex]<0||endLengths[rp.inIndex]<0)continue;
						float lenall=endLengths[rp.inIndex]+shortPath[id][rp.inIndex];
						if(endLengthAll[rp.inIndex]==-1||endLengthAll[rp.inIndex]>lenall){
							endLengthAll[rp.inIndex]=lenall;
						}
					}
				}
			}
		}
		int endindex=-1;
		float shortLength=-1;
		for(int i=0;i<endLengthAll.length;i++){
			// && binds tighter than ||, so a total is skipped if it is not positive, or if it is
			// not below a minimum already found. For totals [-1, 30, 20] the result is index 2
			// with length 20.
			if(endLengthAll[i]<=0||endLengthAll[i]>=shortLength&&shortLength>=0){
				continue;
			}
			shortLength=endLengthAll[i];
			endindex=i;
		}
		if(endindex==-1){
			shortLength=-1;
		}else{
			SearchResult sr=new SearchResult();
			sr.points=endPoints[endindex];
			sr.placeName=keys.get(iend);
			ret.add(sr);
			
			// The final leg goes last. Each earlier leg is put in front with add(0, …), so ret
			// ends up ordered from start to end.
			int placeID=lastPlace[iend][endindex].lastID;
			int	inIndex=lastPlace[iend][endindex].lastInIndex;
			SearchResult sr1=new SearchResult();
			sr1.points=shortPoints[iend][endindex];
			sr1.actionName=actionName[iend][endindex];
			sr1.placeName=keys.get(placeID);
			ret.add(0, sr1);
			if(placeID!=istart){
				// the start place is reached with inIndex -1, so check it before indexing
				while(placeID!=istart&&lastPlace[placeID][inIndex]!=null){
					SearchResult srt=new SearchResult();
					srt.points=shortPoints[placeID][inIndex];
					srt.actionName=actionName[placeID][inIndex];
					srt.placeName=keys.get(placeID);
					ret.add(0, srt);
					int lastID=lastPlace[placeID][inIndex].lastID;
					inIndex=lastPlace[placeID][inIndex].lastInIndex;
					placeID=lastID;
				}
			}
		}
		return shortLength;
	}
	//搜索多条路径的最短路径
	public ArrayList<SearchResult> searchRoads(double[] start,String startname,double[] end,String endName){
		// Returns an empty list if either name is unknown. If both points are in one place, a
		// single result holds that place's direct linePoints.
		ArrayList<SearchResult> ret=new ArrayList<SearchResult>();
		if(indexes.containsKey(startname)&&indexes.containsKey(endName)){
			int istart=indexes.get(startname),iend=indexes.get(endName);
			if(istart==iend){
				SearchResult sr=new SearchResult();
				sr.linePoints=rus.get(istart).searchRoad(start, end);
				ret.add(sr);
			}else{
				float length=search(start,istart,end,iend,ret);
				System.out.println("mutilength="+length);
				// Flattens each leg's points into interleaved x,y values: [(1,2),(3,4)] becomes
				// [1,2,3,4].
				for(int i=0;i<ret.size();i++){
					ArrayList<double[]> ds = ret.get(i).points;
					double[] linePoints=new double[ds.size()*2];
					for(int j=0;j<linePoints.length/2;j++){
						linePoints[2*j]=ds.get(j)[0];
						linePoints[2*j+1]=ds.get(j)[1];
					}
					ret.get(i).linePoints=linePoints;
				}
			}
		}
		return ret;
	}
	
	/**
	 * A queued search state: a place, the entry index it was reached at, and the coordinates of
	 * that entry.
	 */
	class QueueItem{
		int id,inIndex;
		double[] inPoint;
	}
	
	/**
	 * One leg of a route: its points, the action name of the connection that leaves this leg, and
	 * a place name.
	 */
	public class SearchResult{
		public double[] linePoints;
		ArrayList<double[]> points;
		public String actionName;
		public String placeName;
	}

}
