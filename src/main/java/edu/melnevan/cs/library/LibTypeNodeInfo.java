/*
 * Holds a library type name and returns it from toString, so display components show just the
 * name.
 */
package edu.melnevan.cs.library;

public class LibTypeNodeInfo
{
    private String name;

    public String getName()
    {
        return name;
    }

    public LibTypeNodeInfo(String n)
    {
        this.name = n;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
