/*
 * Backs a list that mixes section headings and per-app statistic rows, all held in one list of
 * ListEntry objects. setItems copies the caller's entries into a list the adapter owns. getView
 * inflates one row layout that holds both a section part and an app part, and shows one part while
 * hiding the other for each entry. App rows pass their description to an AppIconLoader, which
 * fills the icon, wrench image and info views. releaseIcons shuts that loader down.
 */
package com.elravia.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.control.AppIconLoader;
import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class AppConsumptionAdapter extends BaseAdapter {

    /**
     * Created empty in the constructor and only refilled in place afterwards, so the adapter never
     * holds a caller's list object.
     */
    private List items;
    private LayoutInflater inflater;
    private Context context;
    private AppIconLoader iconLoader;

    public AppConsumptionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconLoader = new AppIconLoader(context);
    }

	/**
	 * Clears and refills the owned list instead of replacing it, so later changes to the caller's
	 * list do not reach the adapter. The null check always passes because the constructor sets the
	 * list. The view only redraws once notifyDataSetChanged is called.
	 */
	public final void setItems(List items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public final void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
    
	/**
	 * Call this when the list goes away so the loader stops its work; the adapter does not create
	 * a new loader afterwards.
	 */
	public final void releaseIcons() {
	    if (iconLoader != null) {
	        iconLoader.shutdown();
	    }
	}
	
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * The cast is unchecked, so every stored item must be a ListEntry, and a position out of range
     * throws from List.get.
     */
    public final ListEntry getEntry(int position) {
        return items == null ? null : (ListEntry)items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so an id can point to a different entry after setItems.
        return position;
    }

    /**
     * Caches one row's child views in that row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class RowViewHolder {
        private ImageView appIcon;
        private ImageView wrenchImage;
        private TextView title;
        private TextView info;
        private TextView sectionText;
        private TextView desc;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Only positions inside the list are bound. Otherwise a bare section layout is inflated
        // when no view was passed, and a passed view is returned untouched.
        if (position < items.size()) {
            RowViewHolder holder;
            // A recycled row reuses the holder that was stored in its tag when it was inflated.
            if (view == null) {
                // app row layout
                view = inflater.inflate(R.layout.appconsumptionrowlayout, null);
                holder = new RowViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.appIcon = (ImageView) view.findViewById(R.id.appIcon);
                holder.wrenchImage = (ImageView) view.findViewById(R.id.wrenchImage);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.sectionText = (TextView) view.findViewById(R.id.sectionText);
                view.setTag(holder);
            } else {
                holder = (RowViewHolder) view.getTag();
            }
            
            ListEntry listEntry = null;
            if (items != null) {
                listEntry = (ListEntry) items.get(position);
            }
            
            AppStatsItem app = null;
            SectionItem section = null;
            if (listEntry != null) {
                // Every row contains both sub-layouts, so each branch sets both visibilities;
                // without that, a recycled row would keep showing the previous entry's part.
                if (listEntry.isSection()) {
                    if (listEntry instanceof SectionItem) {
                        section = (SectionItem) listEntry;
                        
                        view.findViewById(R.id.sectionLayout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.appRowLayout).setVisibility(View.GONE);

                        holder.sectionText.setText(section.getTitle());
                    }
                } else {
                    if (listEntry instanceof AppStatsItem) {
                        app = (AppStatsItem) listEntry;
                        
                        view.findViewById(R.id.sectionLayout).setVisibility(View.GONE);
                        view.findViewById(R.id.appRowLayout).setVisibility(View.VISIBLE);
                        
                        // A null title leaves the previous text of a recycled row in place.
                        if (app.title != null) {
                            holder.title.setText(app.title);
                        }
                        
                        // Type 2 shows counts, e.g. 3 wakeups and 5 launches give the wakeups
                        // label followed by 3, two spaces, then the launches label followed by 5.
                        // Type 1 shows the description, type 4 shows a fixed permission name, and
                        // any other type keeps the old text.
                        if (app.getType() == 2) {
                            String notes = String.format("%s%s  %s%s",
                                    context.getString(R.string.wakeups),
                                    Integer.valueOf(app.getWakeups()),
                                    context.getString(R.string.launches),
                                    Integer.valueOf(app.getLaunches()));
                            holder.desc.setText(notes);                                
                        } else if (app.getType() == 1){
                            holder.desc.setText(app.description);
                        } else if (app.getType() == 4){
                            holder.desc.setText("android.permission.WAKE_LOCK");
                        }
                        
                        // The description is the value the loader receives to choose the icon and
                        // to fill the wrench image and info view.
                        iconLoader.display(app.description, holder.appIcon, holder.wrenchImage, holder.info);
                    }
                }
                
            }
        } else {
            if (view == null) {
                // this is section
                // section layout
                view = inflater.inflate(R.layout.sectionlayout, null);
            } 
        }
        return view;
    }
    
}
