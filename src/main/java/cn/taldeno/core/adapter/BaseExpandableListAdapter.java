/*
 * Expandable list adapter base that holds each group as a Group, which wraps one group value of
 * type T and its child items of type R. Every group and child lookup first indexes the list and
 * then calls a Group accessor. Ids are plain positions, and hasStableIds reports false.
 */
package cn.taldeno.core.adapter;

import cn.taldeno.core.bean.Group;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableListAdapter<T, R> extends android.widget.BaseExpandableListAdapter {
	protected final List<Group<T, R>> list;

	public BaseExpandableListAdapter() {
		list = new ArrayList<Group<T, R>>();
	}

	public void addAllGroup(List<? extends Group<T, R>> list) {
		this.list.addAll(list);
	}

	public void addGroup(T group) {
		// The value is wrapped in a new Group and appended at the end.
		list.add(new Group<T, R>(group));
	}

	public void addGroup(List<? extends T> groups) {
		for (T group : groups) {
			list.add(new Group<T, R>(group));
		}
	}

	public void addSub(int gPposition, R item) {
		// The first argument is the group's index in the list; an index out of range makes
		// List.get throw IndexOutOfBoundsException.
		list.get(gPposition).addSub(item);
	}

	public void addSubs(int gPposition, List<? extends R> items) {
		list.get(gPposition).addSubs(items);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public R getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getSub(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions inside their own group, so children of different groups can share an
		// id.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getSubsCount();
	}

	@Override
	public T getGroup(int groupPosition) {
		return list.get(groupPosition).getGroup();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Group<T, R> remove(int gPposition) {
		// Returns the removed Group with its children; later groups shift down one index.
		return list.remove(gPposition);
	}
}
