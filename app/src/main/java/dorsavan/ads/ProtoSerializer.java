/*
 * Stands in for several callback and serialization interfaces, with the integer kind given at
 * construction choosing behaviour. The roles cover running deferred work, splitting text,
 * converting Tink keys and key parameters to and from their protobuf forms, and reading a flag.
 * Only accept and parseParameters branch on kind; the other interface methods do one fixed job
 * whatever the kind. The static instances fix common kinds: kind 4 parses AES-GCM parameters, kind
 * 5 parses XChaCha20-Poly1305 parameters, and any other kind parses HMAC parameters in
 * parseParameters.
 */
package dorsavan.ads;

import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;

public final class ProtoSerializer implements ObjectCallback, ObjectConsumer, SplitStrategy, KeySerializerFunction,
        ParametersSerializerFunction, KeyParserFunction, ParametersParserFunction, FlagValueSource {
    public static final ProtoSerializer DEFERRED_ACTION_CALLBACK = new ProtoSerializer(0);
    public static final ProtoSerializer KIND_3 = new ProtoSerializer(3);
    public static final ProtoSerializer AES_GCM_PARAMETERS_PARSER = new ProtoSerializer(4);
    public static final ProtoSerializer XCHACHA20_POLY1305_PARAMETERS_PARSER = new ProtoSerializer(5);
    public static final ProtoSerializer KIND_6 = new ProtoSerializer(6);
    public static final ProtoSerializer KIND_7 = new ProtoSerializer(7);
    public static final ProtoSerializer KIND_8 = new ProtoSerializer(8);
    public static final ProtoSerializer KIND_14 = new ProtoSerializer(14);
    // Selects what the kind-dependent methods do.
    public final int kind;

    public ProtoSerializer(int kind) {
        this.kind = kind;
    }

    /**
     * Always sets kind 10, under which accept treats its argument as DeferredWork and calls
     * perform.
     */
    public ProtoSerializer(AdMediaSource source, int flags) {
        this.kind = 10;
    }

    /**
     * Reads the list stored at a raw field offset in a message. If that list is not mutable, it is
     * replaced in the message by the list withCapacity returns, sized at double the current size,
     * or 10 when empty; for example, a frozen list of 4 gets capacity 8. Because the replacement
     * is written back before returning, appends to the result land in the message.
     */
    public static final MutableProtoList mutableListAt(long offset, Object message) {
        MutableProtoList list = (MutableProtoList) UnsafeAccess.getObject(offset, message);
        if (!((AbstractProtoList) list).isMutable) {
            int size = list.size();
            list = list.withCapacity(size == 0 ? 10 : size + size);
            UnsafeAccess.putObject(offset, message, list);
        }
        return list;
    }

    @Override
    public void accept(Object obj) {
        // Kind 0 executes a DeferredAction and kind 10 performs a DeferredWork. Kinds 11, 12 and
        // every other kind expect an EventPayload.
        switch (this.kind) {
            case 0:
                ((DeferredAction) obj).execute();
                return;
            case 10:
                {
                    DeferredWork work = (DeferredWork) obj;
                    int sdkVersion = SdkVersions.CURRENT;
                    work.perform();
                    return;
                }
            case 11:
                {
                    EventPayload payload = (EventPayload) obj;
                    return;
                }
            case 12:
                {
                    EventPayload payload = (EventPayload) obj;
                    return;
                }
            default:
                {
                    EventPayload payload = (EventPayload) obj;
                    return;
                }
        }
    }

    /**
     * Builds the serialized form of an ECDSA public key from four parts: the EcdsaPublicKey type
     * URL, the public key message as bytes, the constant 4, and the output prefix derived from the
     * parameter variant. The key's ID requirement is added as well. The key must be an
     * EcdsaPublicKeyData, or the cast fails.
     */
    @Override
    public KeyProtoSerialization serializeKey(TinkKey key) throws GeneralSecurityException {
        EcdsaPublicKeyData publicKey = (EcdsaPublicKeyData) key;
        return KeyProtoSerialization.create("type.googleapis.com/google.crypto.tink.EcdsaPublicKey",
                EcdsaSerialization.toPublicKeyMessage(publicKey).toByteString(), 4,
                EcdsaSerialization.toOutputPrefix(publicKey.parameters.variant), publicKey.idRequirement);
    }

    /**
     * Accepts only the KmsAeadKey type URL. The value bytes are parsed as a KmsAeadKeyMessage,
     * which must have version 0. Its key URI and the variant from the output prefix type form
     * LegacyKmsAeadParameters, which are joined with the ID requirement into a LegacyKmsAeadKey.
     * Protobuf parse errors are rethrown as GeneralSecurityException, with the parse error as the
     * cause.
     */
    @Override
    public TinkKey parseKey(KeyProtoSerialization serialization) throws GeneralSecurityException {
        TypeUrlBytes typeUrl = LegacyKmsAeadSerialization.TYPE_URL;
        if (((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.KmsAeadKey")) {
            try {
                if (false) {
                    throw (InvalidProtoException) null;
                }
                ProtoBytes value = (ProtoBytes) serialization.value;
                ProtoExtensionRegistry registry = ProtoExtensionRegistry.DEFAULT;
                int flag = ProtoConstants.FLAG;
                KmsAeadKeyMessage keyMessage = KmsAeadKeyMessage.parseFrom(value, ProtoExtensionRegistry.EMPTY);
                if (keyMessage.getVersion() != 0) {
                    String keyText = String.valueOf(keyMessage);
                    // 49 is the length of the fixed text, so the builder is sized for that text
                    // plus the message's text form.
                    int capacity = keyText.length() + 49;
                    String message = new StringBuilder(capacity)
                            .append("KmsAeadKey are only accepted with version 0, got ").append(keyText).toString();
                    throw new GeneralSecurityException(message);
                }
                String keyUri = keyMessage.getParams().getKeyUri();
                KmsAeadVariant variant = LegacyKmsAeadSerialization
                        .toVariant((OutputPrefixKind) serialization.outputPrefixType);
                return LegacyKmsAeadKey.create(new LegacyKmsAeadParameters(keyUri, variant),
                        (Integer) serialization.idRequirement);
            } catch (InvalidProtoException e) {
                throw new GeneralSecurityException("Parsing KmsAeadKey failed: ", e);
            }
        }
        // For any other type URL, null is returned after this call.
        com.facebook.c0.j("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseKey");
        return null;
    }

    /**
     * Turns a serialized key template into Tink key parameters for the format chosen by kind. Each
     * branch checks the template's type URL, parses the template value as that format's key-format
     * message and requires version 0. It then builds parameters with a variant taken from the
     * template's output prefix type. result stays null on every path that only reports an error.
     */
    @Override
    public KeyParameters parseParameters(AppCallCompletion serialized) throws GeneralSecurityException {
        int kind = this.kind;
        KeyParameters result = null;
        switch (kind) {
            case 4:
                {
                    TypeUrlBytes typeUrl = AesGcmSerialization.TYPE_URL;
                    KeyTemplateMessage template = (KeyTemplateMessage) serialized.template;
                    if (template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                        AesGcmKeyFormatMessage format;
                        try {
                            if (false) {
                                throw (InvalidProtoException) null;
                            }
                            ProtoBytes value = template.getValue();
                            ProtoExtensionRegistry registry = ProtoExtensionRegistry.DEFAULT;
                            int flag = ProtoConstants.FLAG;
                            // Parse failures are rethrown as GeneralSecurityException with the
                            // original exception as cause, so callers handle one checked type.
                            format = AesGcmKeyFormatMessage.parseFrom(value, ProtoExtensionRegistry.EMPTY);
                        } catch (InvalidProtoException e) {
                            throw new GeneralSecurityException("Parsing AesGcmParameters failed: ", e);
                        }
                        if (format.getVersion() == 0) {
                            // Key size comes from the format, while IV and tag sizes use the
                            // builder's standard values rather than anything in the serialized
                            // data.
                            AesGcmParametersBuilder builder = new AesGcmParametersBuilder(15);
                            builder.setKeySize(format.getKeySize());
                            builder.useStandardIvSize();
                            builder.useStandardTagSize();
                            // The variant comes from the template's output prefix type, not from
                            // the format message.
                            builder.variant = AesGcmSerialization.toVariant(template.getOutputPrefixType());
                            result = builder.build();
                        } else {
                            Errors.fail("Only version 0 parameters are accepted");
                        }
                    } else {
                        com.facebook.c0.j("Wrong type URL in call to AesGcmProtoSerialization.parseParameters: "
                                .concat(String.valueOf(template.getTypeUrl())));
                    }
                    return result;
                }
            case 5:
                {
                    TypeUrlBytes typeUrl = XChaCha20Poly1305Serialization.TYPE_URL;
                    KeyTemplateMessage template = (KeyTemplateMessage) serialized.template;
                    if (template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                        XChaCha20Poly1305KeyFormatMessage format;
                        try {
                            if (false) {
                                throw (InvalidProtoException) null;
                            }
                            ProtoBytes value = template.getValue();
                            ProtoExtensionRegistry registry = ProtoExtensionRegistry.DEFAULT;
                            int flag = ProtoConstants.FLAG;
                            format = XChaCha20Poly1305KeyFormatMessage.parseFrom(value, ProtoExtensionRegistry.EMPTY);
                        } catch (InvalidProtoException e) {
                            throw new GeneralSecurityException("Parsing XChaCha20Poly1305Parameters failed: ", e);
                        }
                        // The format message is only checked for version 0; XChaCha20-Poly1305
                        // parameters carry just the variant.
                        if (format.getVersion() == 0) {
                            XChaCha20Poly1305Variant variant = XChaCha20Poly1305Serialization
                                    .toVariant(template.getOutputPrefixType());
                            result = new XChaCha20Poly1305Params(variant);
                        } else {
                            Errors.fail("Only version 0 parameters are accepted");
                        }
                    } else {
                        com.facebook.c0.j("Wrong type URL in call to XChaCha20Poly1305ProtoSerialization.parseParameters: "
                                .concat(String.valueOf(template.getTypeUrl())));
                    }
                    return result;
                }
            default:
                {
                    EnumConverter converter = HmacSerialization.OUTPUT_PREFIX_CONVERTER;
                    KeyTemplateMessage template = (KeyTemplateMessage) serialized.template;
                    if (template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                        HmacParams format;
                        try {
                            if (false) {
                                throw (InvalidProtoException) null;
                            }
                            ProtoBytes value = template.getValue();
                            ProtoExtensionRegistry registry = ProtoExtensionRegistry.DEFAULT;
                            int flag = ProtoConstants.FLAG;
                            format = HmacParams.parseFrom(value, ProtoExtensionRegistry.EMPTY);
                        } catch (InvalidProtoException e) {
                            throw new GeneralSecurityException("Parsing HmacParameters failed: ", e);
                        }
                        // A nonzero HMAC version throws here directly; for example, version 2
                        // gives "Parsing HmacParameters failed: unknown Version 2".
                        if (format.getVersion() != 0) {
                            int version = format.getVersion();
                            // 47 is the length of the fixed text, so the builder is sized for that
                            // text plus the digits of the version.
                            int capacity = String.valueOf(version).length() + 47;
                            String message = StringBuilders.build(new StringBuilder(capacity),
                                    "Parsing HmacParameters failed: unknown Version ", version);
                            throw new GeneralSecurityException(message);
                        }
                        HmacParametersBuilder builder = new HmacParametersBuilder(15);
                        builder.setKeySize(format.getKeySize());
                        // Tag size and hash type both come from the nested hash parameters, which
                        // read as defaults when absent. The variant again comes from the
                        // template's output prefix type.
                        builder.setTagSize(format.getHash().getTagSize());
                        builder.third = (HmacHashType) HmacSerialization.HASH_CONVERTER
                                .fromProto(format.getHash().getHashType());
                        builder.variant = (HmacVariant) HmacSerialization.OUTPUT_PREFIX_CONVERTER
                                .fromProto(template.getOutputPrefixType());
                        result = builder.buildHmacParams();
                    } else {
                        com.facebook.c0.j("Wrong type URL in call to HmacProtoSerialization.parseParameters: "
                                .concat(String.valueOf(template.getTypeUrl())));
                    }
                    return result;
                }
        }
    }

    /**
     * Each call wraps the splitter and text in a new SplittingIterator, so iterations do not share
     * position.
     */
    @Override
    public Iterator iterator(TextSplitter splitter, CharSequence charSequence) {
        return new SplittingIterator(splitter, charSequence);
    }

    /**
     * Builds an RSA SSA PKCS1 private key template from RsaSsaPkcs1Params. The hash type goes into
     * a nested params message. That message is placed in a key format with the modulus size in
     * bits and the public exponent as unsigned bytes. The format's bytes become the template
     * value, and the variant sets the output prefix type.
     */
    @Override
    public AppCallCompletion serializeParameters(KeyParameters parameters) {
        RsaSsaPkcs1Params params = (RsaSsaPkcs1Params) parameters;
        TypeUrlBytes typeUrl = RsaSsaPkcs1Serialization.TYPE_URL;
        KeyTemplateBuilder template = KeyTemplateMessage.newBuilder();
        template.setTypeUrl("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PrivateKey");
        SyncHolder formatBuilder = RsaSsaPkcs1KeyFormatMessage.newBuilder();
        SyncHolder paramsBuilder = RsaSsaPkcs1ParamsMessage.newBuilder();
        HashTypeValue hashType = (HashTypeValue) RsaSsaPkcs1Serialization.HASH_CONVERTER.toProto(params.hashType);
        // Every direct write to a builder's instance follows a copyOnWrite call on that builder;
        // any new setter added here keeps the same order.
        paramsBuilder.copyOnWrite();
        ((RsaSsaPkcs1ParamsMessage) paramsBuilder.instance).setHashType(hashType);
        RsaSsaPkcs1ParamsMessage paramsMessage = (RsaSsaPkcs1ParamsMessage) paramsBuilder.build();
        formatBuilder.copyOnWrite();
        ((RsaSsaPkcs1KeyFormatMessage) formatBuilder.instance).setParams(paramsMessage);
        int modulusSize = params.modulusSizeBits;
        formatBuilder.copyOnWrite();
        ((RsaSsaPkcs1KeyFormatMessage) formatBuilder.instance).setModulusSizeInBits(modulusSize);
        // For example, a public exponent of 65537 becomes the three bytes 01 00 01.
        byte[] exponentBytes = BigIntegerEncoding.toUnsignedBytes(params.publicExponent);
        LiteralBytes empty = ProtoBytes.EMPTY;
        LiteralBytes exponent = ProtoBytes.copyFrom(exponentBytes, 0, exponentBytes.length);
        formatBuilder.copyOnWrite();
        ((RsaSsaPkcs1KeyFormatMessage) formatBuilder.instance).setPublicExponent(exponent);
        template.setValue(((RsaSsaPkcs1KeyFormatMessage) formatBuilder.build()).toByteString());
        template.setOutputPrefixType(
                (OutputPrefixKind) RsaSsaPkcs1Serialization.OUTPUT_PREFIX_CONVERTER.toProto(params.variant));
        return AppCallCompletion.create((KeyTemplateMessage) template.build());
    }

    /**
     * VALUE_FLAG must hold a Long. It is narrowed to int, keeping only the low 32 bits; for
     * example, 4294967297 reads as 1.
     */
    @Override
    public Object readValue() {
        List defaults = ConfigLists.DEFAULTS;
        FlagSuppliers.DEFAULT.get();
        return (int) ((Long) ConfigFlags.VALUE_FLAG.read()).longValue();
    }
}
