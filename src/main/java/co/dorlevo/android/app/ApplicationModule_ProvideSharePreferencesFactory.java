package co.dorlevo.android.app;

import android.content.SharedPreferences;

import dagger.internal.Factory;

/**
 * Hands out the app's default SharedPreferences.
 */
public final class ApplicationModule_ProvideSharePreferencesFactory
    implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSharePreferencesFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    SharedPreferences provided = module.provideSharePreferences();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(ApplicationModule module) {
    return new ApplicationModule_ProvideSharePreferencesFactory(module);
  }
}
