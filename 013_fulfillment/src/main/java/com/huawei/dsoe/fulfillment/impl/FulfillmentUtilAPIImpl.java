/*
 * Implements the merge utility by fetching NodeMergeHelper from the Spring context on each call
 * and passing the source map, destination map, schema and force flag to it unchanged.
 */
package com.huawei.dsoe.fulfillment.impl;

import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.api.delegate.FulfillmentUtilAPI;
import com.huawei.dsoe.fulfillment.common.merge.NodeMergeHelper;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FulfillmentUtilAPIImpl implements FulfillmentUtilAPI
{
  @Override
  public void mergeMap(Map<String, Object> srcMap, Map<String, Object> dstMap, SchemaNode schema,
      boolean force)
  {
    NodeMergeHelper helper = SpringContextUtil.getBean(NodeMergeHelper.class);
    helper.mergeMap(srcMap, dstMap, schema, force);
  }
}
