/*
 * Immutable value pairing a city name with a drawable resource id, used as one carousel page;
 * equality and hashing both cover the two fields.
 */
package migration;

import androidx.annotation.DrawableRes;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class City {
    
    @DrawableRes
    public final int image;
    public final String name;
    
    public City(final String name, @DrawableRes final int image)
    {
        this.name = name;
        this.image = image;
    }
    
    @Override
    public boolean equals(final Object o) {
        
        if (this == o) return true;
        if (!(o instanceof City)) return false;
        final City city = (City)o;
    
        if (!Objects.equals(this.name, city.name)) return false;
        return image == city.image;
    }
    
    @Override
    public int hashCode()
    {
        // Combines both fields that equals compares, e.g. a name hash of 100 and an image of 7
        // give 31*100 + 7 = 3107.
        int result = this.name.hashCode();
        result = 31 * result + this.image;
        return result;
    }
    
    @NotNull
    @Override
    public String toString()
    {
        return "City(name=" + this.name + ", image=" + this.image + ")";
    }
}
