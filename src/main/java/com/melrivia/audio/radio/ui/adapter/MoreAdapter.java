/*
 * Builds the rows of a menu for one station, all at once in the constructor. initListView decides
 * which rows exist and in what order. Each add method creates an ItemMore view, sets its icon and
 * text, appends it and attaches a click handler. Handlers either start one of the app's activities
 * or open an interaction's URL in another app and send an event for the home station. getView
 * hands back these prebuilt views, so the adapter's contents are fixed once it is constructed.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.comscore.YLEComScore;
import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.StationInteraction;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.ui.activity.moresub.Feedback;
import com.melrivia.audio.radio.ui.activity.moresub.RadioQuality;
import com.melrivia.audio.radio.ui.activity.moresub.Studio;
import com.melrivia.audio.radio.ui.viewbuilder.ItemMore;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends BaseAdapter {
    private static final String TAG = "MoreAdapter";

    /**
     * Used to build the item views, read string resources and start activities from the click
     * handlers.
     */
    private Activity ct;
    /**
     * Filled only during construction; list order is display order, and each entry owns its own
     * view.
     */
    private ArrayList<ItemMore> items;

    /**
     * 
     * @param c the context
     * @param station the station whose items are listed
     */
    public MoreAdapter(Activity c, RegionalStation station) {
        ct = c;
        items = new ArrayList<ItemMore>();
        // The station itself is not stored; each click handler captures only what it needs when
        // its row is built.
        initListView(station);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ItemMore getItem(int position) {
        // Returns the row holder itself, not a model object.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {

        // Ignores convertView and returns the view built for that position, so each position
        // always shows the same view with its own click listener attached.
        ItemMore i = items.get(position);
        return i.itemView;
    }

    /**
     * Builds the list items for the station
     */
    private void initListView(RegionalStation station) {
        DebugLog.d(TAG, "initListView() ==>");
        DebugLog.d(TAG, "serviceId=" + station.getServiceId());

        // The order of these calls sets the row order: studio first when present, then quality,
        // then interactions, then feedback. The studio row needs a studio media id and is skipped
        // when Config reports an old Android version.
        if (station.getStudioMediaId() != null && !Config.isOldAndroidVersion()) {
            DebugLog.d(TAG, "Adding studio item..");
            addItemStudio(station);
        }

        DebugLog.d(TAG, "Adding quality item..");
        // The quality row is added for every station, with no condition.
        addItemQuality(station);

        // Interaction rows are added only when the station lists at least one interaction.
        if (station.getInteractions().size() > 0) {
            DebugLog.d(TAG, "Adding interaction items (" + station.getInteractions() + ")..");
            addItemsInteractions(station.getInteractions());
        }

        if (station.getFeedbackInfo() != null) {
            DebugLog.d(TAG, "Adding feedback item..");
            addItemFeedback(station);
        }

        DebugLog.d(TAG, "<== initListView()");
    }

    private void addItemStudio(RegionalStation station) {
        // Repeats the media id check from initListView, so this adds no row for a station without
        // a studio media id wherever it is called from.
        if (station.getStudioMediaId() != null) {
            ItemMore i = new ItemMore(ct);
            i.ivIcon.setBackgroundResource(R.drawable.ic_studio);
            // The string resource is used as a format pattern with the station title as its only
            // argument.
            i.tvText.setText(
                    String.format(ct.getString(R.string.more_item_studio_name), station.getTitle()));
            items.add(i);

            i.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is sent for the home station read from APPData at click time, not
                    // for the station this row was built from; every handler below does the same.
                    YLEComScore.getInstance().sendOpenStudio(ct, APPData.getHomeStation());
                    ct.startActivity(new Intent(ct, Studio.class));
                }
            });
        }
    }

    private void addItemQuality(RegionalStation station) {
        ItemMore i = new ItemMore(ct);
        i.ivIcon.setBackgroundResource(R.drawable.ic_quality);
        i.tvText.setText(ct.getString(R.string.more_item_audio_quality));
        items.add(i);

        i.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the quality screen with no extras, and sends no event.
                ct.startActivity(new Intent(ct, RadioQuality.class));
            }
        });
    }

    private void addItemsInteractions(List<StationInteraction> interactions) {
        DebugLog.d(TAG, "addItemsInteractions() ==>");

        // A null list adds nothing and skips the closing log line as well.
        if (interactions != null) {
            DebugLog.d(TAG, "Handling interaction: " + interactions.size());
            // Walks the interactions in list order, so their rows appear in the order the station
            // lists them. Each recognized type gets its own icon and its own event, and an
            // unrecognized type is logged and gets no row.
            for (int i = 0; i < interactions.size(); i++) {
                DebugLog.d(TAG, "Handling interaction #" + i + "..");
                // Final so that the listener created in this iteration captures this interaction,
                // so each row opens its own URL.
                final StationInteraction interaction = interactions.get(i);
                if (StationInteraction.Type.FACEBOOK == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding facebook interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_facebook);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the URL before sending the event; startWebApp catches launch
                            // failures, so the event is still sent when no app can open the link.
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenFacebookEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.TWITTER == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding twitter interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_twitter);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenTwitterEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.SNAPCHAT == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding snapchat interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_snapchat);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenSnapchatEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.YOUTUBE == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding youtube interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_youtube);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenYoutubeEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.INSTAGRAM == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding instagram interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_instagram);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenInstagramEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.PROGRAMGUIDE == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding program guide interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_programguide);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenProgramGuideEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.HOMEPAGE == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding homepage interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    // Homepage rows use the same icon as program guide rows and differ only in the
                    // event they send.
                    item.ivIcon.setBackgroundResource(R.drawable.ic_programguide);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenStationHomeEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else if (StationInteraction.Type.INFOPAGE == interaction.getType()) {
                    DebugLog.d(TAG, "  => Adding infopage interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                    final ItemMore item = new ItemMore(ct);
                    item.ivIcon.setBackgroundResource(R.drawable.ic_info);
                    item.tvText.setText(interaction.getName());
                    items.add(item);
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWebApp(interaction.getURL());
                            YLEComScore.getInstance().sendOpenInfoEvent(ct,
                                    APPData.getHomeStation());
                        }
                    });
                } else {
                    // An unrecognized type leaves no row and no handler, so the next interaction
                    // simply follows the previous row.
                    DebugLog.d(TAG, "  => Skipping unknown interaction: " + interaction.getName()
                            + " : " + interaction.getURL());
                }
            }
            DebugLog.d(TAG, "<== addItemsInteractions()");
        }
    }

    private void addItemFeedback(RegionalStation station) {
        // Repeats the check from initListView, so a station without feedback info gets no row from
        // this method.
        if (station.getFeedbackInfo() != null) {
            ItemMore i = new ItemMore(ct);
            i.ivIcon.setBackgroundResource(R.drawable.ic_feedback);
            i.tvText.setText(ct.getString(R.string.more_item_feedback));
            items.add(i);

            i.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedbackPage();
                }
            });
        }
    }

    private void startWebApp(String url) {
        try {
            // An ACTION_VIEW intent lets the system choose an app that can show the URL.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ct.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFeedbackPage() {
        // Starts the Feedback activity without extras.
        ct.startActivity(new Intent(ct, Feedback.class));
    }
}
