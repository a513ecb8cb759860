package com.google.android.datatransport.runtime;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportScheduleCallback;

import unnamed.EventSender;

/**
 * Transport that tags each event with its context, name, encoding and transformer before passing
 * it to the sender.
 */
public final class e implements Transport{
  public final EventSender e;

  public final Encoding c;

  public final Transformer d;

  public final String b;

  public final TransportContext a;

  public e(final TransportContext transportContext,final String name,final Encoding encoding,final Transformer transformer,final EventSender sender){
    this.a=transportContext;
    this.b=name;
    this.c=encoding;
    this.d=transformer;
    this.e=sender;

  }

  @Override
  public void send(final Event event){
    // Any scheduling error is ignored, because the callback body is empty.
    schedule(event,new TransportScheduleCallback(){
      @Override
      public void onSchedule(final Exception error){

      }
    });

  }

  @Override
  public void schedule(final Event event,final TransportScheduleCallback callback){
    // A new request is built for every event. All requests from this transport share the same
    // context and name.
    e.send(SendRequest.a().setTransportContext(a).b(event).setTransportName(b).c(d).a(c).build(),callback);

  }

}
