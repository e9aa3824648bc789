// Stand-in for the Umeng share SDK (no registry serves it): the entity a finished share reports; the app only passes it on.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
