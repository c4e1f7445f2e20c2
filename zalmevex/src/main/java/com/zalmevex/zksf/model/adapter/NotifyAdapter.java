package com.zalmevex.zksf.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.entity.NotifyEntity;

import java.util.ArrayList;

/**
 * Adapter over the notices: one row per NotifyEntity, showing its title and time.
 */
public class NotifyAdapter extends BaseAdapter {
    Context context;
    ArrayList<NotifyEntity> entities;
    boolean isFling;

    public NotifyAdapter(Context context, ArrayList<NotifyEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    /**
     * Adds the next page of notices after the rows already shown.
     */
    public void appendData(ArrayList<NotifyEntity> list) {
        entities.addAll(list);
        notifyDataSetChanged();
    }

    public void setFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * The notice id of the row, used to open its page.
     */
    public String getId(int position) {
        return entities.get(position).getId();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.notify_item, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView time = (TextView) view.findViewById(R.id.time);
        title.setText(entities.get(position).getTitle());
        time.setText(entities.get(position).getTime());
        return view;
    }
}
