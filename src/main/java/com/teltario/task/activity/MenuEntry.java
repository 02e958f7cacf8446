package com.teltario.task.activity;

final class MenuEntry
{
    final QuickAddController controller;
    final String name;
    final String number;

    private MenuEntry(QuickAddController controller, String name, String number)
    {
        this.controller = controller;
        this.name = name;
        this.number = number;
    }

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    MenuEntry(QuickAddController controller, String name, String number, byte unused)
    {
        this(controller, name, number);
    }
}
