package in.fenravo.ui.sticker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import common.util.log.Logger;

import in.fenravo.bean.MessageEvent;

/**
 * Asks WhatsApp to add one of StickerContentProvider's packs. A pack WhatsApp already lists is
 * left alone; when no WhatsApp can take the request, message 4 is posted.
 */
public class WhatsAppIntentHelper {

    public static final int ADD_PACK_REQUEST = 200;

    public static void addStickerPack(Activity activity, String identifier, String packName) {
        if (activity == null || WhitelistChecker.isWhitelisted(activity, identifier)) {
            return;
        }
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", packName);
        try {
            // WhatsApp only accepts the request from startActivityForResult, which tells it the caller.
            activity.startActivityForResult(intent, ADD_PACK_REQUEST);
        } catch (ActivityNotFoundException e) {
            Logger.error("addStickerPack: " + e);
            EventBus.getDefault().post(MessageEvent.withId(4));
        }
    }
}
