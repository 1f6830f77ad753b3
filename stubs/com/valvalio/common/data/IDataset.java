package com.valvalio.common.data;

import java.util.List;

/**
 * Stand-in for the maker's data list interface, which no registry serves.
 */
public interface IDataset extends List<Object> {
}
