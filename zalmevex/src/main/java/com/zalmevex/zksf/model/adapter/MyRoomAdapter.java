/*
 * Shows one text row per RoomListEntity, using its data text, and inflates a new row for each
 * call. Callers look up a row's coordinates, floor id and name by position through the helper
 * methods, since getItem and getItemId return 0 for every position.
 */
package com.zalmevex.zksf.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.entity.RoomListEntity;

import java.util.ArrayList;

public class MyRoomAdapter extends BaseAdapter {
    Context context;
    ArrayList<RoomListEntity> entitList;

    @Override
    public int getCount() {
        // entitList must not be null, since it is never replaced after construction.
        return entitList.size();
    }

    public MyRoomAdapter(Context context, ArrayList<RoomListEntity> entitList) {
        this.context = context;
        this.entitList = entitList;
    }
    public double lat(int position){
        // The stored text is parsed, so "33.69" gives 33.69; a non-numeric string throws
        // NumberFormatException.
        return Double.valueOf(entitList.get(position).getLat());
    }

    public double lon(int position){
        return Double.valueOf(entitList.get(position).getLon());
    }

    public String floorid(int position){
        return entitList.get(position).getFloorId();
    }

    @Override
    public Object getItem(int position) {
        // Always 0, so callers must use the position helpers instead.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public String getName(int position) {
        return entitList.get(position).getData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated every time.
        View view = View.inflate(context, R.layout.wodeqinsdhi_item, null);
        TextView tView = (TextView) view.findViewById(R.id.textView2_xinfiuewhiurhiuhkjfchdshfk);
        tView.setText(entitList.get(position).getData());
        return view;
    }

}
