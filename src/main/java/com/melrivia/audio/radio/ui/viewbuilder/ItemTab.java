/*
 * Inflates one tab indicator view holding an icon and a title; the createTabView overloads
 * configure that same view and return it. Overloads with a title show it, and those without hide
 * it and clear its text. Overloads without a background resource use a transparent background.
 * Each overload makes only the outer view clickable. Because the view is inflated once in the
 * constructor, calling createTabView again reconfigures and returns the same view, and the setters
 * and show or hide methods adjust it afterwards.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class ItemTab {

    public ItemTab(Context context) {

        // Inflated once and without a parent, so every createTabView call on this instance returns
        // this same view.
        vItem = LayoutInflater.from(context).inflate(
                R.layout.layout_tabspec, null);

        ivIcon = (ImageView) vItem.findViewById(R.id.iv_icon);
        tvTitle = (TextView) vItem.findViewById(R.id.tv_title);

    }

    public View createTabView(String title, int iconImageResource,
                              int itemBackgroundResource) {

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        ivIcon.setImageResource(iconImageResource);
        vItem.setBackgroundResource(itemBackgroundResource);
        // With its children not clickable, touches are handled by the outer view, which owns the
        // click state.
        tvTitle.setClickable(false);
        ivIcon.setClickable(false);
        vItem.setClickable(true);
        return vItem;

    }

    public View createTabView(int iconImageResource,
                              int itemBackgroundResource) {

        tvTitle.setVisibility(View.GONE);
        // Clearing the text makes the title empty if a caller later shows it with showTitle.
        tvTitle.setText(null);

        ivIcon.setImageResource(iconImageResource);
        vItem.setBackgroundResource(itemBackgroundResource);
        tvTitle.setClickable(false);
        ivIcon.setClickable(false);
        vItem.setClickable(true);
        return vItem;

    }

    public View createTabView(int iconImageResource) {

        tvTitle.setVisibility(View.GONE);
        tvTitle.setText(null);

        ivIcon.setImageResource(iconImageResource);
        // android.R.color.transparent replaces any background set earlier by an overload or a
        // setter.
        vItem.setBackgroundResource(android.R.color.transparent);
        tvTitle.setClickable(false);
        ivIcon.setClickable(false);
        vItem.setClickable(true);
        return vItem;

    }

    public View createTabView(String title, int iconImageResource) {

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        ivIcon.setImageResource(iconImageResource);
        vItem.setBackgroundResource(android.R.color.transparent);
        tvTitle.setClickable(false);
        ivIcon.setClickable(false);
        vItem.setClickable(true);
        return vItem;

    }

    private View vItem;
    private ImageView ivIcon;
    private TextView tvTitle;

    public TextView getTvTitle() {
        return tvTitle;
    }

    public View getvItem() {
        return vItem;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    /**
     * Sets the title view's background resource; its text color is left unchanged.
     */
    public void setTitleSelector(int textSelector){
        tvTitle.setBackgroundResource(textSelector);
    }

    public void setIconImageResource(int iconImageResource){
        ivIcon.setImageResource(iconImageResource);
    }
    public void setItemBackgroundResource(int itemBackgroundResource){
        vItem.setBackgroundResource(itemBackgroundResource);
    }


    public void hideTitle(){
        tvTitle.setVisibility(View.GONE);
    }
    public void showTitle(){
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void hideIcon(){
        ivIcon.setVisibility(View.GONE);
    }

    public void showIcon(){
        ivIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the background with transparent; setItemBackgroundResource restores one.
     */
    public void hideItemBackground(){ vItem.setBackgroundResource(android.R.color.transparent);};

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    /**
     * The int is taken as a string resource id, so a value that is not a valid id throws
     * Resources.NotFoundException.
     */
    public void setTitle(int title){
        tvTitle.setText(title);
    }
}
