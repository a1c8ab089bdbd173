// Stand-in for the JPush SDK (not served by any registry): the answer to a tag request.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0: the server took the tags. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
