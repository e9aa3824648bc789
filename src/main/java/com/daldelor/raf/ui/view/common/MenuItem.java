/*
 * Serializable value object for one menu entry: an id, a title, an icon resource id, an optional
 * click listener, an enabled flag and an optional badge. Every constructor except the one taking
 * isEnable ends in the five-argument badge-and-listener constructor, so those leave the entry
 * enabled. The isEnable constructor leaves the badge null. Getters and setters read and replace
 * each field with no checks.
 */
package com.daldelor.raf.ui.view.common;

import android.view.View.OnClickListener;

import com.daldelor.raf.ui.view.badge.BadgeItem;

import java.io.Serializable;

public class MenuItem implements Serializable {

    private static final long serialVersionUID = -7516155543033478063L;

    private int id;

    private String title;

    private int iconId;
    
    private OnClickListener onClickListener;
    
    /**
     * Defaults to true; only the isEnable constructor or setEnable can turn it off.
     */
    private boolean isEnable = true;
    
    private BadgeItem badgeItem;

    public MenuItem() {
        super();
    }

    public MenuItem(int id, String title, int iconId,
            OnClickListener onClickListener, boolean isEnable) {
        super();
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        this.onClickListener = onClickListener;
        this.isEnable = isEnable;
    }
    
    public MenuItem(int id, String title, int iconId, BadgeItem badge, OnClickListener onClickListener) {
        super();
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        this.badgeItem = badge;
        this.onClickListener = onClickListener;
    }
    
    /**
     * Constructors without an id use 0.
     */
    public MenuItem(String title, int iconId) {
        this(0, title, iconId);
    }

    public MenuItem(int id, String title, int iconId) {
        // The two nulls resolve to the BadgeItem and OnClickListener constructor, because null
        // cannot fill the boolean parameter of the other five-argument one.
        this(id, title, iconId, null, null);
    }

    public MenuItem(String title, int iconId, BadgeItem badge) {
        // Resolves to the id, title, icon and BadgeItem constructor, which leaves the listener
        // null.
        this(0, title, iconId, badge);
    }

    public MenuItem(String title, int iconId, OnClickListener onClickListener) {
        // Resolves to the id, title, icon and OnClickListener constructor, which leaves the badge
        // null.
        this(0, title, iconId, onClickListener);
    }

    public MenuItem(String title, int iconId, BadgeItem badge,
            OnClickListener onClickListener) {
        this(0, title, iconId, badge, onClickListener);
    }

    public MenuItem(int id, String title, int iconId, BadgeItem badge) {
        this(id, title, iconId, badge, null);
    }

    public MenuItem(int id, String title, int iconId,
            OnClickListener onClickListener) {
        this(id, title, iconId, null, onClickListener);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public BadgeItem getBadgeItem() {
        return badgeItem;
    }

    public void setBadgeItem(BadgeItem badgeItem) {
        this.badgeItem = badgeItem;
    }
}
