package com.talbero.inventory.business.bento;

public interface IXdLoadBalancer {
}
