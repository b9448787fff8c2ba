package com.pspdfkit.ui.toolbar.grouping.presets

/** A toolbar group: the group's id and the ids of the items it holds. */
class MenuItem(val id: Int, val items: IntArray)
