package co.dorlevo.android.services;

/**
 * Named only as a field type of DorleVoService; nothing creates or calls it yet.
 */
public class AccelerometerHandler {
}
