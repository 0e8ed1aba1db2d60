/*
 * Binds a list of SharedRouteBean objects to rows of a ListView, recycling each row's views
 * through a ViewHolder stored as the row tag. getView fills the date and time, nickname, province,
 * name, description, type icon, duration, distance, photo count, checkbox, star icon, and star and
 * review counts. Every branch sets both visibility and content, so a recycled row never keeps
 * another route's state. Filtering is handed to a SharedRouteFilter built from this adapter, the
 * same list and the group type. One overflow listener serves all rows and finds the row through
 * the position stored in the icon's tag.
 */
package com.privilia.android.myglocations.routelist;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.ToggleClickListener;
import app.route.ui.SharedRouteFilter;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.SharedRouteBean;

import java.util.List;

public final class RouteListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Zero photos, stars or reviews are shown as hidden views or blank text rather than as "0".
     */
    public static final int ZERO_CODE = 0;
    public final LayoutInflater inflater;
    public final RouteListActivity.RouteCallback routeListener;
    /**
     * May be null, in which case getCount reports 0. getItem and getView read it without a null
     * check.
     */
    public List<SharedRouteBean> routes;
    /**
     * Membership of a route's srid in this list chooses the red or grey star icon. getView calls
     * contains on it without a null check.
     */
    public List<Long> starredSrids;
    /**
     * Read from MyApp.userId once, at construction. Rows whose aid equals it get the highlight
     * background.
     */
    public final String myAid;
    public final SharedRouteFilter routeFilter;
    public final int highlightColor;
    public final TypedArray routeTypeIcons;
    /**
     * The number of type icons, used to bound the index into routeTypeIcons.
     */
    public final int routeTypeCount;
    public final View.OnClickListener overflowClickListener;

    @Override
    public int getCount()
    {
        if ( routes == null )
        {
            return 0;
        }
        return routes.size();
    }

    @Override
    public Object getItem( int position )
    {
        return routes.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // The id is just the position, so it changes whenever filtering reorders or shrinks the
        // list.
        return position;
    }

    @Override
    public Filter getFilter()
    {
        return routeFilter;
    }

    /**
     * Inflates a new row only when convertView is null. A reused row gets its ViewHolder back from
     * the tag.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        if ( convertView == null )
        {
            holder = new ViewHolder();
            convertView = inflater.inflate( R.layout.row_grouproute_list, parent, false );
            holder.nickname = convertView.findViewById( R.id.tvNickname );
            holder.province = convertView.findViewById( R.id.tvRouteProvince );
            holder.routeName = convertView.findViewById( R.id.tvRouteName );
            holder.routeDesc = convertView.findViewById( R.id.tvRouteDesc );
            holder.routeTypeIcon = convertView.findViewById( R.id.ivRouteType );
            holder.overflowIcon = convertView.findViewById( R.id.ivOverflow );
            holder.beginDate = convertView.findViewById( R.id.tvBeginDate );
            holder.beginTime = convertView.findViewById( R.id.tvBeginTime );
            holder.durationInfo = convertView.findViewById( R.id.tvDurationInfo );
            holder.distanceInfo = convertView.findViewById( R.id.tvDistanceInfo );
            holder.photoCountInfo = convertView.findViewById( R.id.tvPhotoInfo );
            holder.photoHint = convertView.findViewById( R.id.tvPhotoHint );

            holder.starIcon = convertView.findViewById( R.id.ivStar );
            ImageView reviewIcon = convertView.findViewById( R.id.ivReview );
            holder.starsText = convertView.findViewById( R.id.tvStars );
            holder.reviewsText = convertView.findViewById( R.id.tvReviews );

            holder.routeCheckBox = convertView.findViewById( R.id.cbxRoute );

            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every call rather than kept in the holder, and always made visible.
        View llRoute = convertView.findViewById( R.id.llRoute );
        llRoute.setVisibility( View.VISIBLE );

        SharedRouteBean sharedRouteBean = routes.get( position );

        // set begin date and time
        long beginTime = sharedRouteBean.getBeginTime();
        // Times below 1000 are treated as unset and blank both fields. Otherwise the formatted
        // string is split: characters 0 to 9 go to the date and 11 to 18 to the time, skipping the
        // separator at 10. The string must therefore be at least 19 characters long.
        if ( beginTime < 1000L )
        {
            holder.beginDate.setText( "" );
            holder.beginTime.setText( "" );
        }
        else
        {
            // begin time
            String cs = AppUtils.formatTimestampPrefix( 19, sharedRouteBean.getBeginTime() );
            holder.beginDate.setText( cs.substring( 0, 10 ) );
            holder.beginTime.setText( cs.substring( 11, 19 ) );
        }

        // set name, highlight self
        if ( sharedRouteBean.getMyName() == null )
        {
            holder.nickname.setText( "" );
            holder.nickname.setBackgroundColor( Color.WHITE );
        }
        else
        {
            holder.nickname.setText( sharedRouteBean.getMyName() );
            if ( sharedRouteBean.getAid() != null )
            {
                if ( myAid.equals( sharedRouteBean.getAid() ) )
                {
                    holder.nickname.setBackgroundColor( highlightColor );
                }
                else
                {
                    holder.nickname.setBackgroundColor( Color.WHITE );
                }
            }
            else
            {
                holder.nickname.setBackgroundColor( Color.WHITE );
            }
        }
        holder.overflowIcon.setOnClickListener( overflowClickListener );
        // The shared overflow listener reads this tag to know which position was clicked.
        holder.overflowIcon.setTag( Integer.valueOf( position ) );

        // set province
        String province = sharedRouteBean.getProvince();
        // Province and route name are hidden when null or empty. The description is also hidden
        // when it is only whitespace.
        if ( province != null && !"".equals( province )  )
        {
            holder.province.setVisibility( View.VISIBLE );
            holder.province.setText( province );
        }
        else
        {
            holder.province.setVisibility( View.GONE );
        }

        // set route name
        String routeNameStr = sharedRouteBean.getRouteName();
        if ( routeNameStr != null && !"".equals( routeNameStr ) )
        {
            holder.routeName.setVisibility( View.VISIBLE );
            holder.routeName.setText( routeNameStr );
        }
        else
        {
            holder.routeName.setVisibility( View.GONE );
        }

        // set route description
        String routeDescStr = sharedRouteBean.getRouteDesc();
        if ( routeDescStr != null && !"".equals( routeDescStr.trim() ) )
        {
            holder.routeDesc.setVisibility( View.VISIBLE );
            holder.routeDesc.setText( routeDescStr );
        }
        else
        {
            holder.routeDesc.setVisibility( View.GONE );
        }

        // set route type icon
        int routeType = AppUtils.yearIndex( sharedRouteBean .getRouteType() );
        // The index comes from AppUtils.yearIndex on the route type. Any value below 0 or at or
        // above routeTypeCount hides the icon instead of reading outside the typed array.
        if ( routeType < 0 || routeType >= routeTypeCount )
        {
            holder.routeTypeIcon.setVisibility( View.GONE );
        }
        else
        {
            holder.routeTypeIcon.setVisibility( View.VISIBLE );
            holder.routeTypeIcon.setImageResource( routeTypeIcons.getResourceId( routeType, -1  ) );
        }

		// duration
        holder.durationInfo.setText( AppUtils.formatDuration( sharedRouteBean.getDuration() ) );
		
        // set distance
        holder.distanceInfo.setText( AppUtils.formatDistanceShort( sharedRouteBean.getDistance() ) );

        // set photos
        int photos = sharedRouteBean.getPhotos();
        // INVISIBLE keeps the photo views' space in the layout, so rows keep the same alignment
        // with or without photos.
        if ( photos == ZERO_CODE )
        {
            holder.photoHint.setVisibility( View.INVISIBLE );
            holder.photoCountInfo.setVisibility( View.INVISIBLE );
        }
        else
        {
            holder.photoHint.setVisibility( View.VISIBLE );
            holder.photoCountInfo.setVisibility( View.VISIBLE );
            holder.photoCountInfo.setText( String.valueOf( photos ) );
        }

        //set check box
        holder.routeCheckBox.setChecked( sharedRouteBean.getSelected() );
        // A fresh ToggleClickListener is made on each bind, so a recycled checkbox acts on the
        // bean now shown, not on the one it was first built for.
        holder.routeCheckBox.setTag( sharedRouteBean.getSrid() );
        holder.routeCheckBox.setOnClickListener( new ToggleClickListener( this, 1, sharedRouteBean ) );

        if ( starredSrids.contains( sharedRouteBean.getSrid() ) )
        {
            holder.starIcon.setBackgroundResource( R.drawable.redstar_128 );
        }
        else
        {
            holder.starIcon.setBackgroundResource( R.drawable.graystar_128 );
        }

        // set stars
        int stars = sharedRouteBean.getStars();
        // Zero shows as blank, so 0 stars gives "" and 4 stars gives "4". Reviews follow the same
        // rule below.
        holder.starsText.setText( ( stars == ZERO_CODE ) ? "" : String.valueOf( stars ) );

        // set reviews
        int reviews = sharedRouteBean.getReviews();
        holder.reviewsText.setText( ( reviews == ZERO_CODE ) ? "" : String.valueOf( reviews ) );

        return convertView;
    }  // getView()

    public static final class ViewHolder
    {
        public TextView nickname;
        public TextView province;
        public TextView routeName;
        public TextView routeDesc;
        public ImageView routeTypeIcon; 
        public ImageView overflowIcon; 
        public TextView beginDate;
        public TextView beginTime;
        public TextView durationInfo;
        public TextView distanceInfo;
        public TextView photoHint;
        public TextView photoCountInfo;

        public ImageView starIcon;
        public TextView starsText;
        public TextView reviewsText;

        public CheckBox routeCheckBox;
    }

    /**
     * groupType is used only by the filter. highlightColor is the light grey rgb(221, 221, 221).
     */
    public RouteListAdapter( RouteListActivity activity, List<SharedRouteBean> list,
          List<Long> starredSrids, int groupType, View.OnClickListener overflowClickListener,
          RouteListActivity.RouteCallback routeListener )
    {
        inflater = LayoutInflater.from( activity );
        this.routes = list;
        this.starredSrids = starredSrids;
        Resources res = activity.getResources();
        routeTypeIcons = res.obtainTypedArray( R.array.route_type_icon_arrays );
        routeTypeCount = routeTypeIcons.length();
        myAid = MyApp.userId;
        highlightColor = Color.rgb( 221, 221, 221 );

        this.overflowClickListener = overflowClickListener;
        this.routeListener = routeListener;

        // The filter gets the same list reference held in routes at this point.
        routeFilter = new SharedRouteFilter( this, this.routes, groupType );
    }
}
