/*
 * Builds the visual settings for a radio station from a service id string. The settings are
 * drawables loaded through the context's resources, hex color strings, a drawable resource id for
 * shoutbox message bubbles and an optional typeface. createStyle is the single entry point: it
 * tests the id against a fixed if/else chain and either fills a new StationStyle directly or, for
 * regional ids, calls itself with a base id and overrides one or two fields on the result. The
 * getters and setters are plain field accessors, used by createStyle while building and by callers
 * reading the result. Each call that builds a style creates a new object and loads new drawables,
 * so separate calls share no state.
 */
package com.melrivia.audio.radio.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.melrivia.audio.radio.R;

/**
 * Plain mutable holder. Every field is public and also has a getter and setter, so callers can
 * change a returned style without going through createStyle. Fields that are never assigned keep
 * Java defaults: null for references and 0 for the int resource id.
 */
public class StationStyle {

    /**
     * Images are loaded as Drawable objects when the style is created, so each style holds the
     * instances returned by its own getDrawable calls.
     */
    public Drawable splashscreen;
    public Drawable brandbar;
    /**
     * Colors are stored as "#rrggbb" strings exactly as written in createStyle. Nothing in this
     * class parses or checks them, so a malformed value stays unnoticed here.
     */
    public String backgroundColor;
    public String primaryTextColor;
    public String secondaryTextColor;
    public String playingSongTextColor;
    public String shoutboxShoutMsgColor;
    public String shoutboxAdminMsgColor;
    public String playingSongBgColor;
    /**
     * Unlike the image fields, this holds a drawable resource id rather than a loaded Drawable, so
     * a reader must resolve it itself. 0 means unset, but every branch that builds a style from
     * scratch assigns one, and the derived branches inherit it.
     */
    public int shoutboxMsgBgResourceId;
    public String shoutboxBgColor;
    /**
     * Icon and logo are separate fields; the icon is loaded in every full branch, while the logo
     * may be left null.
     */
    public Drawable icon;
    /**
     * May be null. The "yle-radio-vega" and "ylex" branches set it to null, and so do all the
     * "radio-vega-*" variants, so readers must check before drawing it.
     */
    public Drawable logo;
    /**
     * Only the "yle-puhe" branch assigns this, to Typeface.DEFAULT_BOLD. Every other style leaves
     * it null, including the regional ones built from "yle-radio-suomi".
     */
    public Typeface shoutboxAdminMsgTypeface;


    /**
     * Returns a new style for a known service id, or null when no branch matches, so callers must
     * handle null. A null serviceId throws NullPointerException at the first equals call. Matching
     * uses exact, case-sensitive String.equals, tested in order, and the first match wins.
     * Regional ids reuse a base id through a recursive call: for "turun-radio" the result is the
     * full "yle-radio-suomi" style with only the logo replaced.
     */
    public static StationStyle createStyle(Context context, String serviceId) {
        // Stays null when no branch matches, which is how an unknown id reaches the caller.
        StationStyle style = null;
        if (serviceId.equals("yle-radio-suomi")) {
            // Each branch fetches Resources itself. Every getDrawable call here returns a Drawable
            // for that call, so two calls to createStyle give styles with separate image objects.
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_suomi));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_suomi));
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi));
            style.setIcon(resources.getDrawable(R.drawable.icon_suomi));
            // All seven full branches set the same fields in about the same order; only the
            // typeface is optional. A field added to the class must be set in each full branch, or
            // it stays at its default for the stations that skip it.
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#21b8e8");
            style.setSecondaryTextColor("#ffffff");
            style.setPlayingSongTextColor("#21b8e8");
            style.setPlayingSongBgColor("#ffffff");
            style.setShoutboxBackgroundColor("#000000");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#000000");
            // "yle-radio-suomi" and "yle-radio-vega" share bubble_blue_right. "yle-radio-1",
            // "ylex" and "yle-x3m" share bubble_pink_right.
            style.setShoutboxMsgBgResource(R.drawable.bubble_blue_right);
        } else if (serviceId.equals("yle-radio-vega")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_vega_new));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_new));
            // The logo is set to null explicitly, so getLogo returns null for this style and for
            // every vega regional variant built from it.
            style.setLogo(null);
            style.setIcon(resources.getDrawable(R.drawable.icon_vega));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#1496dc");
            style.setSecondaryTextColor("#ffffff");
            style.setPlayingSongTextColor("#1496dc");
            style.setPlayingSongBgColor("#ffffff");
            // Vega uses "#1e1e1e" for the shoutbox background and admin messages where suomi uses
            // "#000000"; "yle-x3m" follows the same pair.
            style.setShoutboxBackgroundColor("#1e1e1e");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#1e1e1e");
            style.setShoutboxMsgBgResource(R.drawable.bubble_blue_right);
        } else if (serviceId.equals("yle-klassinen")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_klassinen));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_klassinen));
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_klassinen));
            style.setIcon(resources.getDrawable(R.drawable.icon_klassinen));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#117d8a");
            style.setSecondaryTextColor("#ffffff");
            style.setPlayingSongTextColor("#117d8a");
            style.setPlayingSongBgColor("#ffffff");
            style.setShoutboxBackgroundColor("#000000");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#000000");
            // Only "yle-klassinen" uses the green bubble.
            style.setShoutboxMsgBgResource(R.drawable.bubble_green_right);
        } else if (serviceId.equals("yle-puhe")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_puhe));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_puhe));
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_puhe));
            style.setIcon(resources.getDrawable(R.drawable.icon_puhe));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#faca0a");
            style.setSecondaryTextColor("#ffffff");
            style.setPlayingSongTextColor("#faca0a");
            style.setPlayingSongBgColor("#ffffff");
            style.setShoutboxBackgroundColor("#000000");
            // Shout messages here are "#000000", while the other full branches use "#ffffff", so
            // shout and admin messages share one color in this style.
            style.setShoutboxShoutMsgColor("#000000");
            style.setShoutboxAdminMsgColor("#000000");
            // This is the only typeface assignment in the method, so getShoutboxAdminMsgTypeface
            // returns null for every other station.
            style.setShoutboxAdminMsgTypeface(Typeface.DEFAULT_BOLD);
            style.setShoutboxMsgBgResource(R.drawable.bubble_yellow_right);
        } else if (serviceId.equals("yle-radio-1")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_radio1));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_radio1));
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_radio1));
            style.setIcon(resources.getDrawable(R.drawable.icon_radio1));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#dc006b");
            style.setSecondaryTextColor("#ffffff");
            style.setPlayingSongTextColor("#dc006b");
            style.setPlayingSongBgColor("#ffffff");
            style.setShoutboxBackgroundColor("#000000");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#000000");
            style.setShoutboxMsgBgResource(R.drawable.bubble_pink_right);
        } else if (serviceId.equals("ylex")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_ylex));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_ylex));
            // Like vega, this style has no logo, and readers get null.
            style.setLogo(null);
            style.setIcon(resources.getDrawable(R.drawable.icon_ylex));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#fd2b77");
            style.setSecondaryTextColor("#ffffff");
            // The playing-song pair is inverted compared to most branches. Here the accent
            // "#fd2b77" is the background and "#ffffff" the text, while "yle-radio-1", for
            // example, uses "#ffffff" as background and "#dc006b" as text. The two setters touch
            // different fields, so their order does not matter.
            style.setPlayingSongBgColor("#fd2b77");
            style.setPlayingSongTextColor("#ffffff");
            style.setShoutboxBackgroundColor("#000000");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#000000");
            style.setShoutboxMsgBgResource(R.drawable.bubble_pink_right);
        } else if (serviceId.equals("yle-x3m")) {
            final Resources resources = context.getResources();
            style = new StationStyle();
            style.setSplashscreen(resources.getDrawable(R.drawable.splashscreen_x3m));
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_x3m));
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_x3m));
            style.setIcon(resources.getDrawable(R.drawable.icon_x3m));
            style.setBackgroundColor("#1e1e1e");
            style.setPrimaryTextColor("#e60a1e");
            style.setSecondaryTextColor("#ffffff");
            // Same colors as the usual pattern, white background with the accent as text, though
            // set in the reverse call order.
            style.setPlayingSongBgColor("#ffffff");
            style.setPlayingSongTextColor("#e60a1e");
            style.setShoutboxBackgroundColor("#1e1e1e");
            style.setShoutboxShoutMsgColor("#ffffff");
            style.setShoutboxAdminMsgColor("#1e1e1e");
            style.setShoutboxMsgBgResource(R.drawable.bubble_pink_right);
        } else if (serviceId.equals("kainuun-radio")) {
            final Resources resources = context.getResources();
            // Recursion goes only one level deep: "yle-radio-suomi" matches the first branch and
            // returns a fully built style, and this branch then only replaces the logo. The base
            // id must keep matching a full branch. If it returned null, the setLogo call below
            // would throw NullPointerException. The Resources fetched above is used only for the
            // logo, because the recursive call loads its own drawables.
            style = createStyle(context, "yle-radio-suomi");
            // Only the logo differs from the base. Colors, splash screen, brand bar, icon and
            // bubble all come from the "yle-radio-suomi" branch.
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_kainuu));
        } else if (serviceId.equals("radio-savo")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_savo));
        } else if (serviceId.equals("tampereen-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_tampere));
        } else if (serviceId.equals("turun-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_turku));
        } else if (serviceId.equals("yle-sami-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_sami));
        } else if (serviceId.equals("etela-karjalan-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_etelakarjala));
        } else if (serviceId.equals("etela-savon-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_etelasavo));
        } else if (serviceId.equals("kymenlaakson-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_kymenlaakso));
        } else if (serviceId.equals("lapin-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_lapin));
        } else if (serviceId.equals("pohjanmaan-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_pohjanmaa));
        } else if (serviceId.equals("pohjois-karjalan-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_pohjois_karjala));
        } else if (serviceId.equals("radio-perameri")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_perameri));
        } else if (serviceId.equals("lahden-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_lahti));
        } else if (serviceId.equals("oulu-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_oulu));
        } else if (serviceId.equals("radio-hame")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_hame));
        } else if (serviceId.equals("radio-ita-uusimaa")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_itauusimaa));
        } else if (serviceId.equals("radio-keski-pohjanmaa")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_keskipohjanmaa));
        } else if (serviceId.equals("radio-keski-suomi")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_keskisuomi));
        } else if (serviceId.equals("satakunnan-radio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_satakunta));
        } else if (serviceId.equals("ylen-aikainen")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_aikainen));
        } else if (serviceId.equals("ylen-lantinen")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_logo_suomi_lantinen));
        } else if (serviceId.equals("yle-radio-suomi-helsinki")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_helsinki));
        } else if (serviceId.equals("yle-radio-suomi-hameenlinna")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_hameenlinna));
        } else if (serviceId.equals("yle-radio-suomi-joensuu")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_joensuu));
        } else if (serviceId.equals("yle-radio-suomi-jyvaskyla")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_jyvaskyla));
        } else if (serviceId.equals("yle-radio-suomi-kajaani")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_kajaani));
        } else if (serviceId.equals("yle-radio-suomi-kemi")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_kemi));
        } else if (serviceId.equals("yle-radio-suomi-kokkola")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_kokkola));
        } else if (serviceId.equals("yle-radio-suomi-kotka")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_kotka));
        } else if (serviceId.equals("yle-radio-suomi-kuopio")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_kuopio));
        } else if (serviceId.equals("yle-radio-suomi-lahti")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_lahti));
        } else if (serviceId.equals("yle-radio-suomi-lappeenranta")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_lappeenranta));
        } else if (serviceId.equals("yle-radio-suomi-mikkeli")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_mikkeli));
        } else if (serviceId.equals("yle-radio-suomi-oulu")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_oulu));
        } else if (serviceId.equals("yle-radio-suomi-pori")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_pori));
        } else if (serviceId.equals("yle-radio-suomi-rovaniemi")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_rovaniemi));
        } else if (serviceId.equals("yle-radio-suomi-pohjanmaa")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_pohjanmaa));
        } else if (serviceId.equals("yle-radio-suomi-tampere")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_tampere));
        } else if (serviceId.equals("yle-radio-suomi-turku")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-suomi");
            style.setLogo(resources.getDrawable(R.drawable.brand_bar_yle_radio_suomi_turku));
        } else if (serviceId.equals("radio-vega-osterbotten")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-vega");
            // This replaces the brand bar drawable loaded by the recursive call, so that loaded
            // drawable goes into no style.
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_osterbotten_new));
            // The base branch already leaves the logo null. Setting it here keeps the variant
            // logo-free regardless of what the base branch assigns.
            style.setLogo(null);
        } else if (serviceId.equals("radio-vega-aboland")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-vega");
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_aboland_new));
            style.setLogo(null);
        } else if (serviceId.equals("radio-vega-vastnyland")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-vega");
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_vastnyland_new));
            style.setLogo(null);
        } else if (serviceId.equals("radio-vega-huvudstadsregionen")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-vega");
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_huvud_new));
            style.setLogo(null);
        } else if (serviceId.equals("radio-vega-ostnyland")) {
            final Resources resources = context.getResources();
            style = createStyle(context, "yle-radio-vega");
            style.setBrandbar(resources.getDrawable(R.drawable.brand_bar_vega_ostnyland_new));
            style.setLogo(null);
        }
        // Returns the style built by the matched branch. Because each base style is created new on
        // every call, an override in a derived branch never reaches another station's style.
        return style;
    }

    /**
     * Returns the image loaded in createStyle; it is null only if a caller cleared it, since every
     * full branch sets it.
     */
    public Drawable getSplashscreen() {
        return splashscreen;
    }

    public void setSplashscreen(Drawable splashscreen) {
        this.splashscreen = splashscreen;
    }

    public Drawable getBrandbar() {
        return brandbar;
    }

    /**
     * The "radio-vega-*" branches use this to swap in their own bar after building the vega base.
     */
    public void setBrandbar(Drawable brandbar) {
        this.brandbar = brandbar;
    }

    public String getShoutboxShoutMsgColor() {
        return shoutboxShoutMsgColor;
    }

    /**
     * The value is stored as given, with no format check.
     */
    public void setShoutboxShoutMsgColor(String color) {
        this.shoutboxShoutMsgColor = color;
    }

    /**
     * Returns the raw resource id, not a Drawable, and 0 if the field was never set.
     */
    public int getShoutboxMsgBgResource() {
        return shoutboxMsgBgResourceId;
    }

    /**
     * Takes a drawable resource id such as R.drawable.bubble_blue_right. The id is stored without
     * being resolved or checked.
     */
    public void setShoutboxMsgBgResource(int shoutboxItemBg) {
        this.shoutboxMsgBgResourceId = shoutboxItemBg;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Returns null for the vega, "ylex" and vega regional styles, so callers must check first.
     */
    public Drawable getLogo() {
        return logo;
    }

    /**
     * Accepts null; createStyle relies on this to leave a style without a logo.
     */
    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    /**
     * "#1e1e1e" for every style createStyle builds, since all full branches set that value.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public void setPrimaryTextColor(String textColor) {
        this.primaryTextColor = textColor;
    }

    public String getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public void setSecondaryTextColor(String textColor) {
        this.secondaryTextColor = textColor;
    }

    /**
     * Returns "#000000" or "#1e1e1e" for styles from createStyle, depending on the base branch.
     */
    public String getShoutboxAdminMsgColor() {
        return shoutboxAdminMsgColor;
    }


    /**
     * Returns null for every style except "yle-puhe", so callers need a fallback typeface.
     */
    public Typeface getShoutboxAdminMsgTypeface() {
        return shoutboxAdminMsgTypeface;
    }


    /**
     * Accepts null, which matches the default for styles that never set a typeface.
     */
    public void setShoutboxAdminMsgTypeface(Typeface shoutboxAdminMsgTypeface) {
        this.shoutboxAdminMsgTypeface = shoutboxAdminMsgTypeface;
    }

    public void setShoutboxAdminMsgColor(String shoutboxAdminMsgColor) {
        this.shoutboxAdminMsgColor = shoutboxAdminMsgColor;
    }

    /**
     * Reads the field shoutboxBgColor; the accessor name differs from the field name.
     */
    public String getShoutboxBackgroundColor() {
        return shoutboxBgColor;
    }

    /**
     * Writes shoutboxBgColor, which createStyle sets in every full branch.
     */
    public void setShoutboxBackgroundColor(String shoutboxBgColor) {
        this.shoutboxBgColor = shoutboxBgColor;
    }

    /**
     * For most styles this is "#ffffff"; for "ylex" it is the accent color, as set in that branch.
     */
    public String getPlayingSongBgColor() {
        return playingSongBgColor;
    }

    public void setPlayingSongBgColor(String playingSongBgColor) {
        this.playingSongBgColor = playingSongBgColor;
    }

    /**
     * The counterpart of the background color above; for "ylex" it returns "#ffffff" and for the
     * others the station's accent color.
     */
    public String getPlayingSongTextColor() {
        return playingSongTextColor;
    }

    public void setPlayingSongTextColor(String playingSongTextColor) {
        this.playingSongTextColor = playingSongTextColor;
    }
}
