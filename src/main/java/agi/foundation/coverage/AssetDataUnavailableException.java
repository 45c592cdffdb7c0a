package agi.foundation.coverage;

import agi.foundation.DataUnavailableException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** This exception is thrown when an asset is unable to supply the data the coverage computation needs. The offending asset is identified by its index and instance (see #getAssetInstance()). */
public class AssetDataUnavailableException
    extends DataUnavailableException
{
    /**
     * Leaves m_state at its default of index 0 and a null instance; every public constructor
     * replaces it.
     */
    private AssetDataUnavailableException()
    {
    }

    /** Constructs an instance of the {@link AssetDataUnavailableException} class with the specified error message, asset index, asset instance, and no inner exception.
     * 

     * @param message 
     * The error message that explains the reason for the exception. 
     * @param assetIndex 
     * The offending asset index.  This should be relative to the array of AssetDefinition objects that was passed into the CoverageComputation object. 
     * @param assetInstance 
     * The offending asset instance. */
    public AssetDataUnavailableException(String message, int assetIndex, Object assetInstance)
    {
        super(message);
        // Index and instance are kept together in one immutable State, so the two getters always
        // read a matching pair.
        m_state = new State(assetIndex, assetInstance);
        addSerializeObjectStateHandler();
    }

    /** Constructs an instance of the {@link AssetDataUnavailableException} class with a specified error message, asset index, asset instance and a reference to the inner exception that is the cause of this exception.
     * 

     * @param message 
     * The error message that explains the reason for the exception. 
     * @param assetIndex 
     * The offending asset index.  This should be relative to the array of AssetDefinition objects that was passed into the CoverageComputation object. 
     * @param assetInstance 
     * The offending asset instance. 
     * @param inner 
     * The exception that is the cause of the current exception, or null if no inner exception is specified. */
    public AssetDataUnavailableException(String message, int assetIndex, Object assetInstance, RuntimeException inner)
    {
        super(message, inner);
        m_state = new State(assetIndex, assetInstance);
        addSerializeObjectStateHandler();
    }

    /** Intentionally does nothing. */
    private final void addSerializeObjectStateHandler()
    {
    }

    /** Gets the offending asset index. */
    public final int getAssetIndex()	
    {
        return m_state.AssetIndex;
    }

    /** Gets the offending asset instance. */
    @Nullable
    public final Object getAssetInstance()
    {
        // Null when the asset instance passed in was null.
        return m_state.AssetInstance;
    }

    /**
     * Initialized here so the getters never see a null state, even through the private
     * constructor.
     */
    @Nonnull
    private State m_state = new State();

    private static final class State
    {
        public final int AssetIndex;
        public final Object AssetInstance;

        public State(int assetIndex, Object assetInstance)
        {
            AssetIndex = assetIndex;
            AssetInstance = assetInstance;
        }

        public State()
        {
            this(0, null);
        }
    }
}
