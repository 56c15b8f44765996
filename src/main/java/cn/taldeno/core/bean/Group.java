/*
 * Pairs one group value with a list of children. The one-argument constructor starts an empty
 * list; the other keeps the given list as is, even null.
 */
package cn.taldeno.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group<R,T> implements Serializable{

	private static final long serialVersionUID = -3015999252656391616L;
	protected R r;
	protected List<T> subs;

	public Group(R r){
		this.r = r;
		this.subs = new ArrayList<T>();
	}
	
	public Group(R r, List<T> subs){
		this.r = r;
		this.subs = subs;
	}

	public void addSub(T t) {
		this.getSubs().add(t);
	}

	public void addSubs(List<? extends T> ts) {
		this.getSubs().addAll(ts);
	}
	
	public void clear(){
		this.getSubs().clear();
	}

	public R getGroup(){
		return r;
	}
	
	public T getSub(int childPosition) {
		return subs.get(childPosition);
	}

	/**
	 * Creates a list when subs is null, so add and clear never see null.
	 */
	public List<T> getSubs() {
		if(subs == null){
			subs = new ArrayList<T>();
		}
		return subs;
	}

	/**
	 * Reports 0 for a null list without creating one.
	 */
	public int getSubsCount() {
		return subs == null ? 0 : subs.size();
	}

	public T removeSub(int childPosition) {
		return subs.remove(childPosition);
	}

}
