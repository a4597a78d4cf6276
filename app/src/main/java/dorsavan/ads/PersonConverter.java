/*
 * Converts between the platform Person and PersonData in both directions, copying the name, icon,
 * uri, key and the bot and important flags. Icons go through IconConverter: a platform Icon
 * becomes an IconCompat on the way in and turns back into an Icon on the way out. A missing icon
 * stays null in both directions.
 */
package dorsavan.ads;

import android.app.Person;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

public abstract class PersonConverter {
    public static PersonData fromPerson(Person person){
        CharSequence name = person.getName();
        IconCompat icon = null;
        // getIcon is read twice; the first read is the null check, and the second read is the
        // value that gets converted.
        if(person.getIcon()!=null){
            Icon unwrap = person.getIcon();
            PorterDuff.Mode mode = IconCompat.DEFAULT_TINT_MODE;
            icon = IconConverter.fromIcon(unwrap);
        }
        String uri = person.getUri();
        String key = person.getKey();
        boolean isBot = person.isBot();
        boolean isImportant = person.isImportant();

        PersonData result = new PersonData();
        result.name = name;
        result.icon = icon;
        result.uri = uri;
        result.key = key;
        result.isBot = isBot;
        result.isImportant = isImportant;
        return result;
    }

    public static Person toPerson(PersonData data){
        Person.Builder builder = new Person.Builder().setName(data.name);
        IconCompat iconCompat = data.icon;

        Icon platformIcon = null;
        // Only a present IconCompat is converted; otherwise setIcon receives null.
        if(iconCompat!=null){
             iconCompat.getClass();
             platformIcon = IconConverter.toIcon(iconCompat, null);
        }
        // A null uri or key in PersonData is passed straight to the builder.
        Person.Builder filled = builder.setIcon(platformIcon).setUri(data.uri)
                .setKey(data.key)
                .setBot(data.isBot)
                .setImportant(data.isImportant);
        return filled.build();
    }
}
