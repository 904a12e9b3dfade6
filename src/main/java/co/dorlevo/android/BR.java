package co.dorlevo.android;

/**
 * Integer ids of data-binding properties; 0 stands for all properties.
 */
public class BR {
  public static final int _all = 0;

  public static final int friend = 1;

  public static final int integer = 2;

  public static final int numberOfFriends = 3;
}
