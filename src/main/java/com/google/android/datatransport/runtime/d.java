package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

/**
 * Builds the runtime's object graph by hand. Each provider is created after the ones it uses, so
 * reordering the assignments in d(Context) passes null dependencies.
 */
public final class d extends f {
  public Provider a;

  public Provider b;

  public Provider c;

  public Provider d;

  public Provider e;

  public Provider f;

  public Provider g;

  public Provider h;

  public Provider i;

  public Provider j;

  public Provider k;

  public Provider l;

  public Provider m;

  public d(Context context){

    d(context);

  }

  public static f.a c(){
    return new b();

  }

  /**
   * DoubleCheck wraps a, d, g and m so each hands out one cached instance. The other providers
   * build a new object on every get().
   */
  public final void d(Context context){
    this.a=DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
    this.b=InstanceFactory.create(context);
    this.c=CreationContextFactory_Factory.create(b,TimeModule_EventClockFactory.create(),TimeModule_UptimeClockFactory.create());
    this.d=DoubleCheck.provider(MetadataBackendRegistry_Factory.create(b,c));
    this.e=SchemaManager_Factory.create(b,EventStoreModule_DbNameFactory.create(),EventStoreModule_SchemaVersionFactory.create());
    this.f=EventStoreModule_PackageNameFactory.create(b);
    // g is passed several times below so the scheduler, uploader and initializer all share this
    // single event store.
    this.g=DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(),TimeModule_UptimeClockFactory.create(),EventStoreModule_StoreConfigFactory.create(),e,f));
    this.h=SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
    this.i=SchedulingModule_WorkSchedulerFactory.create(b,g,h,TimeModule_UptimeClockFactory.create());
    this.j=DefaultScheduler_Factory.create(a,d,i,g,g);
    this.k=Uploader_Factory.create(b,d,g,i,a,g,TimeModule_EventClockFactory.create(),TimeModule_UptimeClockFactory.create(),g);
    this.l=WorkInitializer_Factory.create(a,g,i,g);
    // m depends on j, k and l and must be assigned last.
    this.m=DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(),TimeModule_UptimeClockFactory.create(),j,k,l));

  }

  @Override
  public EventStore a(){
    // Returns the same store instance on every call, because g is cached.
    return (EventStore) g.get();

  }

  @Override
  public TransportRuntime b(){
    return (TransportRuntime) m.get();

  }

  /**
   * Builder that requires a Context before build() can succeed.
   */
  public static final class b implements f.a{
    public Context a;

    public b(){
    }

    @Override
    public b a(Context context){
      // Passing null throws immediately instead of failing later in build().
      a=Preconditions.checkNotNull(context);
      return this;

    }

    @Override
    public f build(){
      // Throws if the context was never set.
      Preconditions.checkBuilderRequirement(a,Context.class);
      return new d(a);

    }

  }

}
