package com.alnedex.xiaozhi.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alnedex.core.utils.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores poll codes as "contentId:code," entries in a single preference string.
 */
public class PollCodeStore
{
    /**
     * Appends "contentId:code," to the stored string. An earlier entry for the same contentId is
     * kept, not replaced. A null context or empty contentId stores nothing.
     */
    public static void savePollCode(Context context, String contentId, int pollCode)
    {
        if (context == null || TextUtils.isEmpty(contentId))
        {
            return;
        }

        Log.i("@@", "saveAbCode 开始");
        String pollData = contentId + ":" + pollCode + ",";
        Log.i("@@", "saveAbCode 开始   " + pollData);
        String cachePollData = SPUtils.getString(context, "poll_data");
        if (!TextUtils.isEmpty(cachePollData))
        {
            // Drop the oldest entries while the stored data is too long
            while (cachePollData.length() >= 650)
            {
                Log.i("@@", "saveAbCode 循环" + cachePollData);
                int index = cachePollData.indexOf(",");
                if (index >= 0)
                {
                    cachePollData = cachePollData.substring(index + 1);
                }
            }
            // Trimming runs before appending, so the result can pass 650 by one entry. Example:
            // stored "b:3," plus contentId "a" and code 5 gives "b:3,a:5,".
            pollData = cachePollData + pollData;
        }
        Log.i("@@", "saveAbCode 循环结束" + pollData);
        SPUtils.putString(context, "poll_data", pollData);
    }


    /**
     * Returns -1 when nothing is stored or no entry matches. The first match in the string wins,
     * which is the earliest stored entry for that contentId.
     */
    public static int getPollCode(Context context, String contentId)
    {
        int pollCode = -1;
        String cachePollData = SPUtils.getString(context, "poll_data");
        if (!TextUtils.isEmpty(cachePollData))
        {
            String regex = "(?:^|,)" + Pattern.quote(String.valueOf(contentId)) + ":" + "(\\d+?)\\b";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cachePollData);
            if (matcher.find())
            {
                String group = matcher.group(1);
                String code = group.substring(group.indexOf(":") + 1);
                if (!TextUtils.isEmpty(code))
                {
                    pollCode = Integer.valueOf(code);
                }
            }
        }
        return pollCode;
    }
}
