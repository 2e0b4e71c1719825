package com.evrovan.androidtool.event;

/** Opens the trash clean page. */
public class ToCleanTrashEvent {
}
