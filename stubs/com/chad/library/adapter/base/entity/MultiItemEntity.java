package com.chad.library.adapter.base.entity;

/** Stand-in for BRVAH's MultiItemEntity: the item's view type. */
public interface MultiItemEntity {
    int getItemType();
}
