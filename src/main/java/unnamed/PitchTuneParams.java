package unnamed;

/**
 * Parameters of the pitch shifter.
 */
public class PitchTuneParams {
    public int channels;
    public int sampleRate;
    public int pitchType;
}
