/* Stand-in for the app's own native library libjavelin.so, so that
   System.loadLibrary("javelin") in JavelinApp.onCreate succeeds.
   It defines none of the hidden natives and carries no key. */
