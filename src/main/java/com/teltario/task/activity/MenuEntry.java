/*
 * Immutable holder of a name and number string plus a quick-add controller reference.
 */
package com.teltario.task.activity;

final class MenuEntry
{
    final QuickAddController controller;
    final String name;
    final String number;

    MenuEntry(QuickAddController controller, String name, String number)
    {
        this.controller = controller;
        this.name = name;
        this.number = number;
    }
}
