// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (the push SDK needs its maker's servers and native code).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * @param responseCode 0 when the alias and tags were set
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
