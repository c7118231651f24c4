/*
 * Each shared instance holds a fixed index, and create switches on that index to call one
 * registrar's static method with the given container, so a single class backs seven component
 * kinds without a separate factory class per registrar.
 */
package app.components;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

/**
 * Component factory that creates a component through one of the Firebase registrars, selected by
 * index.
 */
public final class RegistrarFactory implements ComponentFactory {

  /**
   * One shared instance per registrar; each constructor argument is the switch case in create that
   * the instance selects.
   */
  public static final RegistrarFactory ABT_FACTORY = new RegistrarFactory(0);
  public static final RegistrarFactory TRANSPORT_FACTORY = new RegistrarFactory(1);
  public static final RegistrarFactory HEARTBEAT_FACTORY = new RegistrarFactory(2);
  public static final RegistrarFactory INSTALLATIONS_FACTORY = new RegistrarFactory(3);
  public static final RegistrarFactory PERF_FACTORY = new RegistrarFactory(4);
  public static final RegistrarFactory USER_AGENT_FACTORY = new RegistrarFactory(5);
  public static final RegistrarFactory REMOTE_CONFIG_FACTORY = new RegistrarFactory(6);

  /**
   * Fixed at construction; values 0 to 5 pick a specific registrar, and any other value, including
   * negatives or 7, reaches the remote config registrar.
   */
  public final int index;

  public RegistrarFactory(int index) {
    this.index = index;
  }

  @Override
  public final Object create(ComponentContainer container) {
    switch (index) {
      case 0:
        return AbtRegistrar.a(container);
      case 1:
        return TransportRegistrar.a(container);
      case 2:
        return DefaultHeartBeatController.b(container);
      case 3:
        return FirebaseInstallationsRegistrar.a(container);
      case 4:
        return FirebasePerfRegistrar.a(container);
      case 5:
        return DefaultUserAgentPublisher.a(container);
      // Using default rather than case 6 means an index outside 0 to 5 still yields a remote
      // config component instead of leaving the switch without a return.
      default:
        return RemoteConfigRegistrar.a(container);
    }
  }
}
