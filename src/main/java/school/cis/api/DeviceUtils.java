package school.cis.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识，保存在独立的preferences中，不随默认preferences清除
 * 
 */
public class DeviceUtils
{
    public static String getUniqueID(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }

        return id;
    }
}
