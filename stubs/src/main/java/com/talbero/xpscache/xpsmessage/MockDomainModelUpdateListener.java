package com.talbero.xpscache.xpsmessage;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the host framework's test listener: keeps the posted XPS messages and writes them to the given stream. */
public class MockDomainModelUpdateListener extends DomainModelUpdateListener {
  private final ObjectOutputStream _out;
  private final List<IXpsMessageTask> _tasks = new ArrayList<IXpsMessageTask>();

  public MockDomainModelUpdateListener(ObjectOutputStream inOut) {
    _out = inOut;
  }

  @Override
  public void postXpsMessageTasks(Collection<IXpsMessageTask> inTasks) {
    _tasks.addAll(inTasks);
    try {
      _out.writeObject(new ArrayList<IXpsMessageTask>(inTasks));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public void clear() {
    _tasks.clear();
  }
}
