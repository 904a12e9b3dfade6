/*
 * Fills the injected FriendModel field of a FriendsFragment: the supertype injector runs first,
 * then the field is set from the provider on each injection. The component builds one with create,
 * passing a no-op supertype injector and FriendModel's factory.
 */
package co.dorlevo.android.app;

import android.app.Fragment;

import co.dorlevo.android.database.FriendModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FriendsFragment_MembersInjector implements MembersInjector<FriendsFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<FriendModel> friendModelProvider;

  public FriendsFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<FriendModel> friendModelProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert friendModelProvider != null;
    this.friendModelProvider = friendModelProvider;
  }

  @Override
  public void injectMembers(FriendsFragment instance) {
    // A null fragment fails at once rather than inside the supertype step.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.friendModel = friendModelProvider.get();
  }

  public static MembersInjector<FriendsFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<FriendModel> friendModelProvider) {  
      return new FriendsFragment_MembersInjector(supertypeInjector, friendModelProvider);
  }
}
