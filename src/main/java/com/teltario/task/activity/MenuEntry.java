package com.teltario.task.activity;

final class MenuEntry
{
    final QuickAddController controller;
    final String name;
    final String description;

    private MenuEntry(QuickAddController quickaddcontroller, String s, String s1)
    {
        controller = quickaddcontroller;
        name = s;
        description = s1;
    }

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    MenuEntry(QuickAddController quickaddcontroller, String s, String s1, byte byte0)
    {
        this(quickaddcontroller, s, s1);
    }
}
