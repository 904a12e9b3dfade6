/*
 * Performs member injection for the service: it holds one provider per injected field and, in
 * injectMembers, applies the Service supertype injector and then assigns each field the result of
 * its provider's get(). The static create factory passes its arguments straight to the
 * constructor.
 */
package co.dorlevo.android.services;

import android.app.Service;
import android.content.Context;

import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.SensorsDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DorleVoService_MembersInjector implements MembersInjector<DorleVoService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<LocationCommand> locationCommandProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Collector> collectorProvider;
  private final Provider<SensorsDatabase> sensorsDBProvider;

  public DorleVoService_MembersInjector(MembersInjector<Service> supertypeInjector,
      Provider<LocationCommand> locationCommandProvider, Provider<Context> contextProvider,
      Provider<Collector> collectorProvider, Provider<SensorsDatabase> sensorsDBProvider) {  
    // These asserts only check when assertions are enabled at runtime; otherwise a null provider
    // is stored and fails with a NullPointerException at injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert locationCommandProvider != null;
    this.locationCommandProvider = locationCommandProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert collectorProvider != null;
    this.collectorProvider = collectorProvider;
    assert sensorsDBProvider != null;
    this.sensorsDBProvider = sensorsDBProvider;
  }

  @Override
  public void injectMembers(DorleVoService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first, then the four fields, which must be package-visible in
    // the service for these direct assignments.
    supertypeInjector.injectMembers(instance);
    instance.locationCommand = locationCommandProvider.get();
    instance.context = contextProvider.get();
    instance.collector = collectorProvider.get();
    instance.sensorsDB = sensorsDBProvider.get();
  }

  public static MembersInjector<DorleVoService> create(
      MembersInjector<Service> supertypeInjector, Provider<LocationCommand> locationCommandProvider,
      Provider<Context> contextProvider, Provider<Collector> collectorProvider, 
      Provider<SensorsDatabase> sensorsDBProvider) {  
      return new DorleVoService_MembersInjector(
      supertypeInjector, 
      locationCommandProvider, 
      contextProvider, 
      collectorProvider, 
      sensorsDBProvider);
  }
}
