// Stand-in for the social network's audience ad network: any ad, as its listeners receive it.
package com.facebook.ads;

public interface Ad {
}
