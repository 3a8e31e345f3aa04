package com.example.unitv.model;

/**
 * Item de get_simple_data_table (nenhum campo é lido pelo app).
 */
public class SimpleEpg {
}
