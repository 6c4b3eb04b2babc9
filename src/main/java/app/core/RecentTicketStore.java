/*
 * Keeps a most-recent-first list of positive integer ids in the private preferences file
 * "screencapture.pref", stored as one string under the key "sticket" in which each entry ends with
 * ';'. addRecent either moves an id that is already stored to the front or puts a new one in
 * front, trimming the tail once ten entries exist, and writes the result back through saveTickets.
 * loadTickets parses the string back into integers and pads the list with -1 up to ten slots.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RecentTicketStore {

    public static RecentTicketStore instance = null;

    public SharedPreferences.Editor getEditor(Context context){
        return getPreferences(context).edit();
    }

    public SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("screencapture.pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Ids of zero or below are ignored. The membership test puts a ';' in front of the stored
     * string, so every entry, the first included, has ';' on both sides, and 12 does not match
     * inside 112.
     */
    public void addRecent(Context context, int tid) {
        if(tid>0){
            SharedPreferences settings = getPreferences(context);
            String ticket = "";
            String tickets = settings.getString("sticket", "");
            String[] pair = tickets.split(";");
            StringBuilder sb = new StringBuilder(tickets);
            try {
                ticket = URLDecoder.decode(tid+"", "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // keeps at most ten entries, the most recent first
            if (!(";" + tickets).contains(";" + ticket + ";")) {
                int p = sb.length() -1;
                // With ten or more stored entries, the text from the last occurrence of the tenth
                // entry up to, but not including, the final character is deleted before the new id
                // goes in front.
                if(pair.length>=10){
                    int ps = sb.lastIndexOf(pair[9]);
                    sb = sb.delete(ps, p);
                }
                sb.insert(0, ticket+";");
                saveTickets(context, sb.toString());
            } else {
                try{
                    // Adding ';' in front shifts every index by one, so the match index is where
                    // the id itself starts in sb. For example, with "5;12;7;" and id 12, the
                    // search in ";5;12;7;" gives 2, delete(2, 5) removes "12;" to leave "5;7;",
                    // and the insert produces "12;5;7;".
                    int p = (";" + sb).lastIndexOf(";" + ticket + ";");
                    int e = ticket.length()+1;
                    sb = sb.delete(p, p+e);
                    sb.insert(0, ticket+";");
                    saveTickets(context, sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns at least ten items. With nothing stored, the result is ten -1 values. For
     * "12;5;", split drops the trailing empty piece, which gives [12, 5] followed by eight -1
     * values.
     */
    public List<Integer> loadTickets(Context context) {
        ArrayList<Integer> starts = new ArrayList<>();
        SharedPreferences settings = getPreferences(context);
        String tickets = settings.getString("sticket", "");
        if (TextUtils.isEmpty(tickets)) {
            for (int i = 0; i < 10; i++)
                starts.add(-1);
            return starts;
        }
        final String[] tuple = tickets.split(";");
        for (int i = 0; i < tuple.length; i++) {
            String ticket = null;
            try {
                ticket = URLDecoder.decode(tuple[i], "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            starts.add(Integer.valueOf(ticket));
        }
        if (starts.size() < 10) {
            for (int i = 0, l = 10 - starts.size(); i < l; i++) {
                starts.add(-1);
            }
        }
        return starts;
    }


    /**
     * apply() writes to disk in the background. The string is stored exactly as given, with no
     * check of its format.
     */
    public final void saveTickets(Context context, String data) {
        getPreferences(context).edit().putString("sticket", data).apply();
    }
}
