/*
 * FIFO ring buffer where head is the next item to remove and tail the next free slot; one slot
 * stays unused so head equal to tail means empty, giving capacity len-1.
 */
package com.zalmevex.mapview.util;

/****
 * 数据循环队列，队列已满时add返回false，不存入新数据
 */
public class RoRQueue {
	private int length;
	private Object[] data;
	private int head;
	private int tail;// 空的位置
	
	public RoRQueue(int len){
		this.length=len;
		this.data = new Object[len];
		this.head=0;
		this.tail=0;
	}
	
	public boolean add(Object obj){
		int newTail = (tail+1)%length;
		if(newTail==head){
			return false;
		}else{
			data[tail]=obj;
			tail=newTail;
		}
		return true;
	}
	
	public Object remove(){
		if(tail==head){
			return null;
		}else{
			Object ret = data[head];
			data[head] = null;
			head=(head+1)%length;
			return ret;
		}
	}

}
