/*
 * Application entry class that adds nothing beyond the multidex support of its superclass.
 */
package app.dictionary;

public class BaseApplication  extends androidx.multidex.MultiDexApplication
{
}
