/*
 * Feeds an expandable list whose group titles come from the shared ApplicationData.parentData
 * list. Each group's children are the ClassifyEntity list stored in the map under that title
 * string. Row views are inflated fresh on every call. The getLon, getLat and getName helpers use
 * the same title lookup to give callers the coordinates and name of a tapped child.
 */
package com.zalmevex.zksf.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.ClassifyEntity;

import java.util.List;
import java.util.Map;

public class ClassifyAdapter extends BaseExpandableListAdapter {
    Map<String, List<ClassifyEntity>> map;
    Context context;
    String derail;

    /**
     * Every key in map must be a string found in ApplicationData.parentData, or that group's
     * children cannot be found.
     */
    public ClassifyAdapter(Context context, Map<String, List<ClassifyEntity>> map, String derail) {
        this.context = context;
        this.map = map;
        this.derail = derail;
    }

    @Override
    public int getGroupCount() {
        // The group count follows the shared list, not the map's own size.
        return ApplicationData.parentData.size();
    }

    /**
     * Returns the group index rather than an entity; callers get child data through getLon, getLat
     * and getName.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition;
    }


    /**
     * Takes the child position first and the group position second, the reverse of the adapter
     * methods.
     */
    public String getLon(int childPosition, int groupPosition) {
        List<ClassifyEntity> temp = map.get(ApplicationData.parentData.get(groupPosition));
        return temp.get(childPosition).getLon();
    }

    public String getLat(int childPosition, int groupPosition) {
        List<ClassifyEntity> temp = map.get(ApplicationData.parentData.get(groupPosition));
        return temp.get(childPosition).getLat();
    }

    public String getName(int childPosition, int groupPosition) {
        List<ClassifyEntity> temp = map.get(ApplicationData.parentData.get(groupPosition));
        return temp.get(childPosition).getChildName();
    }

    /**
     * Ids are positions within a group, so they repeat across groups; hasStableIds returns false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a new row.
        View items = View.inflate(context, R.layout.child_item, null);
        TextView tvs = (TextView) items.findViewById(R.id.textView1_child_xinxi);
        //根据分组名取出对应的组 list 在取出对应组中的文本信息
        tvs.setText(map.get(ApplicationData.parentData.get(groupPosition)).get(childPosition).getChildName());

        return items;
    }

    /**
     * The result is the size of the list stored under the group's title; with parentData ["A"] and
     * "A" mapped to 3 entries it returns 3. A title with no list throws inside the try, and 0 is
     * returned.
     */
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            for (int j = 0; j < ApplicationData.parentData.size(); j++) {
                List<ClassifyEntity> temp = map.get(ApplicationData.parentData.get(groupPosition));
                size = temp.size();
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return size;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View parents = View.inflate(context, R.layout.parent_item, null);
        TextView tv = (TextView) parents.findViewById(R.id.textView1_parent_xinxi);
        ImageView iv_up_down = (ImageView) parents.findViewById(R.id.imageView1_topbiaoqian);

        tv.setText(ApplicationData.parentData.get(groupPosition));

        // The arrow icon follows the expanded state each time the group row is rebuilt.
        if (isExpanded) {
            iv_up_down.setImageResource(R.drawable.icon_up);
        } else {
            iv_up_down.setImageResource(R.drawable.icon_down);
        }

        return parents;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events.
        return true;
    }

}
