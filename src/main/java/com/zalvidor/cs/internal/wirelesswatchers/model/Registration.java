package com.zalvidor.cs.internal.wirelesswatchers.model;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each client of Watcher API has to choose resources for subscription.
 *
 */
public final class Registration {

    /**
     * Layout is type ':' name, with an optional '@' group. Type has no ':' or whitespace, name has
     * no '@', ':' or whitespace, and the group has no '@' or whitespace.
     */
    private final static Pattern pattern = Pattern.compile( "^[^:\\s]+:[^@:\\s]+(@[^@\\s]+)?$" );
    public final String id;

    /**
     * Create a new Resource.
     * @param id required parameter string in format of global id - <type>:<name>[@<group>].
     * Example of correct string : device:phone@example.com.
     * @throws ParseException if passed string has a wrong format
     */
    public Registration(String id) throws ParseException
    {
        // The id is stored before validation. A null id makes Pattern.matcher throw
        // NullPointerException rather than ParseException.
        this.id = id;
        Matcher m = pattern.matcher( id );
        if ( !m.matches() )
            throw new ParseException( "Incorrect resource id format: "+id,0 );
    }

    @Override
    public boolean equals( Object o )
    {
        // Equality and hash use only the id, so two instances with the same string are
        // interchangeable in sets and lists.
        return ( this==o || ( o!=null && getClass()==o.getClass() && id.equals( ((Registration)o).id ) ) );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
    @Override
    public String toString()
    {
        return id;
    }

}
