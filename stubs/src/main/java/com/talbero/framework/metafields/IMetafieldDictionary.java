package com.talbero.framework.metafields;

import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.MetafieldEntity;

import java.util.Set;

/** Stand-in for the host framework: describes fields and entities (see MetafieldDictionary). */
public interface IMetafieldDictionary {

  Metafield findMetafield(MetafieldId inField);

  GuiWidgetEntry findGuiWidgetEntry(MetafieldId inField);

  Set<Metafield> getEnabledCustomedMetafields(String inCategory);

  IFieldValidator getValidator();

  MetafieldEntity getEntityEntry(EntityId inEntityId);
}
