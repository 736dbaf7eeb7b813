package net.sqlcipher;

/**
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the registry's SQLCipher AAR holds
 * Android-only native code that cannot load on the JVM host). Here it is simply a platform
 * cursor, which is what the app's callers use it as.
 */
public interface Cursor extends android.database.Cursor {
}
