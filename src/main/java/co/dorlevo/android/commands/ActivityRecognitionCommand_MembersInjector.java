package co.dorlevo.android.commands;

import co.dorlevo.android.services.Collector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the collector field from the provider each time members are injected.
 */
public final class ActivityRecognitionCommand_MembersInjector implements MembersInjector<ActivityRecognitionCommand> {
  private final Provider<Collector> collectorProvider;

  public ActivityRecognitionCommand_MembersInjector(Provider<Collector> collectorProvider) {  
    // Checked only when assertions are enabled.
    assert collectorProvider != null;
    this.collectorProvider = collectorProvider;
  }

  @Override
  public void injectMembers(ActivityRecognitionCommand instance) {
    // A null instance is rejected explicitly instead of failing on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.collector = collectorProvider.get();
  }

  public static MembersInjector<ActivityRecognitionCommand> create(Provider<Collector> collectorProvider) {    return new ActivityRecognitionCommand_MembersInjector(collectorProvider);
  }
}
