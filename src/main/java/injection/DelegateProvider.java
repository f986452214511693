/*
 * Holds a provider that may be set after consumers have already asked for it. Until setProvider
 * runs, the field holds the shared nullProvider sentinel, so get() returns null and consume()
 * chains each consumer onto producer. setProvider installs the real provider once and then runs
 * that whole chain.
 */
package injection;

import inject.Producer;
import inject.Producer.Consumer;
import inject.Provider;

class DelegateProvider<T> implements Provider<T>, Producer<T> {
  private static final Consumer<Object> emptyProducer = new Consumer<Object>() {
    public void accept(Provider<Object> p) {
    }
  };
  /**
   * Sentinel meaning "not provided yet", compared by identity in consume and setProvider.
   */
  private static final Provider<Object> nullProvider = new Provider<Object>() {
    public Object get() {
      return null;
    }
  };
  private Consumer<T> producer;
  /**
   * Volatile so the lock-free reads in consume and get see a provider written inside the lock.
   */
  private volatile Provider<T> provider;

  static <T> DelegateProvider<T> empty() {
    return new DelegateProvider(emptyProducer, nullProvider);
  }

  static <T> DelegateProvider<T> fromProvider(Provider<T> provider) {
    return new DelegateProvider(null, provider);
  }

  private DelegateProvider(Consumer<T> producer, Provider<T> stub) {
    this.producer = producer;
    this.provider = stub;
  }

  @Override
  public void consume(Consumer<T> consumer) {
    Provider<T> provider = this.provider;
    Provider<T> res = null;
    if (provider != nullProvider) {
      consumer.accept(provider);
      return;
    }
    synchronized (this) {
      // Re-read under the lock because setProvider may have run after the unlocked check.
      provider = this.provider;
      if (provider != nullProvider) {
        res = provider;
      } else {
        // Not provided yet: chain the consumer so setProvider() notifies it too.
        Consumer<T> previous = this.producer;
        // After two early calls the chain is dispatchBoth(dispatchBoth(first, c1), c2), so
        // consumers run in registration order.
        this.producer = p -> dispatchBoth(previous, consumer, p);
      }
    }
    if (res != null) {
      consumer.accept(provider);
    }
  }

  @Override
  public T get() {
    return this.provider.get();
  }

  void setProvider(Provider<T> provider) {
    if (this.provider != nullProvider) {
      throw new IllegalStateException("provide() can be called only once.");
    }
    Consumer<T> producer;
    // Swapping under the lock means a concurrent consume either sees the new provider or is
    // already in the captured chain.
    synchronized (this) {
      producer = this.producer;
      this.producer = null;
      this.provider = provider;
    }
    producer.accept(provider);
  }

  private static <T> void dispatchBoth(Consumer<T> c1, Consumer<T> c2, Provider<T> provider) {
    c1.accept(provider);
    c2.accept(provider);
  }
}
