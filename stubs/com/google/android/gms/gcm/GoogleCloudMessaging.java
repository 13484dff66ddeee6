package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GCM client, which can't be had here. register() gives a
 * registration id derived from the app and its sender ids, so it stays the same for them;
 * getMessageType() reads the broadcast's "message_type" extra.
 */
public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED    = "deleted_messages";

    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException
    {
        String key = context.getPackageName() + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(key.getBytes()).toString();
    }

    public String getMessageType(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
