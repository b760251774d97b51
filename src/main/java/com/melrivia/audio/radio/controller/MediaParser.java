/*
 * Picks one playable stream from a media API response and returns its decrypted address. parse
 * reads each entry of the "data" array into a Media record, skipping entries that lack protocol or
 * url. selectMedia then chooses one by the requested quality, and decodeUrl turns its encoded URL
 * into a Uri. The encoded URL is Base64 text whose first 16 bytes are the IV and whose remainder
 * is AES ciphertext. parse returns null when there is no root, no data array or no usable entry.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaParser extends JSONRequestParser {
    private static final String TAG = "MediaParser";
    /**
     * FIRST is the fallback for any quality value that selectMedia does not map to HIGHEST or
     * LOWEST.
     */
    private enum BitrateSelectMode {
        FIRST, LOWEST, HIGHEST
    }

    private class Media {
        public String encodedUrl;
        public String protocol;
        public boolean live;
        public int audioBitrateKbps;
        public int videoBitrateKbps;
        public int totalBitrateKbps;
        public int width;
        public int height;
        public boolean multiBitrate;

        public Media() {
            encodedUrl = "";
            protocol = "";
            live = false;
            audioBitrateKbps = 0;
            videoBitrateKbps = 0;
            totalBitrateKbps = 0;
            width = 0;
            height = 0;
            multiBitrate = false;
        }
    }

    public MediaParser(String url, Context context) throws IOException, JSONException {
        super(url, context);
    }

    private Media handleMediaObject(JSONObject mediaObj) throws JSONException {
        Media media = new Media();
        media.protocol = mediaObj.getString("protocol");
        media.encodedUrl = mediaObj.getString("url");
        media.live = mediaObj.optBoolean("live", false);
        media.audioBitrateKbps = mediaObj.optInt("audioBitrateKbps", 0);
        media.videoBitrateKbps = mediaObj.optInt("videoBitrateKbps", 0);
        // selectMedia compares this sum. For example, 128 audio plus 0 video gives 128, and an
        // entry with no bitrates counts as 0.
        media.totalBitrateKbps = media.audioBitrateKbps + media.videoBitrateKbps;
        media.width = mediaObj.optInt("width", 0);
        media.height = mediaObj.optInt("height", 0);
        media.multiBitrate = mediaObj.optBoolean("multibitrate", false);
        return media;
    }

    private Media selectMedia(List<Media> mediaList, int quality) {
        BitrateSelectMode selectMode = BitrateSelectMode.FIRST;

        // HLS high picks the highest bitrate, HLS low or RTSP low picks the lowest, and any other
        // quality takes the first entry in response order.
        if (quality == APPData.AUDIO_QUALITY_HLS_HIGH) {
            selectMode = BitrateSelectMode.HIGHEST;
        } else if (quality == APPData.AUDIO_QUALITY_HLS_LOW || quality == APPData.AUDIO_QUALITY_RTSP_LOW) {
            selectMode = BitrateSelectMode.LOWEST;
        }

        Media selectedMedia = null;

        if (mediaList.size() > 0) {
            if (selectMode == BitrateSelectMode.HIGHEST) {
                DebugLog.d(TAG, "Selecting highhest bitrate stream..");

                for (int i = 0; i < mediaList.size(); i++) {
                    Media m = mediaList.get(i);
                    // The strict comparison keeps the earliest of equal bitrates, so bitrates 64,
                    // 128, 128 select the entry at index 1.
                    if (selectedMedia == null || m.totalBitrateKbps > selectedMedia.totalBitrateKbps) {
                        selectedMedia = m;
                    }
                }
            } else if (selectMode == BitrateSelectMode.LOWEST) {
                DebugLog.d(TAG, "Selecting lowest bitrate stream..");

                for (int i = 0; i < mediaList.size(); i++) {
                    Media m = mediaList.get(i);
                    // The strict comparison again keeps the earliest of equal values. Entries
                    // without bitrates count as 0, so they win this pick.
                    if (selectedMedia == null || m.totalBitrateKbps < selectedMedia.totalBitrateKbps) {
                        selectedMedia = m;
                    }
                }
            } else {
                DebugLog.d(TAG, "Selecting first stream..");
                selectedMedia = mediaList.get(0);
            }

            DebugLog.d(TAG, "  selected bitrate=" + selectedMedia.totalBitrateKbps);
        }

        // The result is null only when the list is empty.
        return selectedMedia;
    }

    public Uri decodeUrl(String input, boolean iosCompatibleMode) throws IOException {
        Uri uri = Uri.EMPTY;

        // decode Base64
        byte[] data = Base64.decode(input, Base64.DEFAULT);

        // decrypt URL
        Key key = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES"); // AES, 16 bytes

        // src stays empty if any listed crypto exception is caught, so the method then returns the
        // Uri of an empty string, not null.
        String src = "";
        try {
            Cipher c;

            // Two modes exist: CFB without padding from the BC provider, or CBC with PKCS7
            // padding. parse always passes true, so it uses the CBC path.
            if (!iosCompatibleMode) {
                c = Cipher.getInstance("AES/CFB/NoPadding", "BC");
            } else {
                c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }

            // first 16 bytes are the IV, the rest is the ciphertext
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            // Decrypts from byte 16 to the end. For example, 48 decoded bytes give a 16-byte IV
            // and 32 bytes of ciphertext.
            src = new String(c.doFinal(data, 16, data.length - 16));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        return Uri.parse(src);
    }

    public Uri parse(int quality) {
        Uri mediaUri = null;
        JSONObject jsonRoot = getRootObject();

        if (jsonRoot != null) {
            try {
                // A missing data array throws and is caught below, leaving the result null.
                JSONArray dataArray = jsonRoot.getJSONArray("data");
                List<Media> mediaList = new ArrayList<Media>();

                for (int i = 0; i < dataArray.length(); i++) {
                    DebugLog.d(TAG, "Reading media object " + (i) + "/" + dataArray.length());
                    JSONObject mediaObj = dataArray.getJSONObject(i);

                    // A bad entry is logged and skipped here. A non-object element, however,
                    // throws from getJSONObject above this try and ends the whole parse with null.
                    try {
                        Media media = handleMediaObject(mediaObj);
                        DebugLog.d(TAG, "Media added: protocol=" + media.protocol
                                + ", res=" + media.width + "x" + media.height
                                + ", bitrate=" + media.videoBitrateKbps + "+" + media.audioBitrateKbps
                                + ", live=" + media.live + ", multibr=" + media.multiBitrate);

                        mediaList.add(media);
                    } catch (JSONException e) {
                        DebugLog.d(TAG, "Handling media object failed.");
                    }
                }

                // select media
                DebugLog.d(TAG, "Selecting media..");
                Media media = selectMedia(mediaList, quality);

                // decode URL
                if (media != null) {
                    DebugLog.d(TAG, "Decoding media URL..");

                    try {
                        // Response URLs are always decoded in the CBC mode.
                        boolean iosCompatibleMode = true;
                        mediaUri = decodeUrl(media.encodedUrl, iosCompatibleMode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                DebugLog.d(TAG, "Parsing response failed.");
                e.printStackTrace();
            }
        }

        return mediaUri;
    }

}
