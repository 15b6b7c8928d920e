/*
 * Runs the Apollo compiler once over one schema file and one operations file, with fixed scalar
 * mappings and a fixed package, and writes the Kotlin sources to the output folder. It then walks
 * that folder and deletes each generated regular file whose path, taken relative to the output
 * folder, also exists under the committed folder. Directories are left in place even when this
 * empties them.
 */
import com.apollographql.apollo.compiler.ApolloCompiler;
import com.apollographql.apollo.compiler.CodegenOptions;
import com.apollographql.apollo.compiler.CodegenSchemaOptions;
import com.apollographql.apollo.compiler.InputFile;
import com.apollographql.apollo.compiler.IrOptions;
import com.apollographql.apollo.compiler.OptionsKt;
import com.apollographql.apollo.compiler.TargetLanguage;
import com.apollographql.apollo.compiler.codegen.SourceOutput;
import com.apollographql.apollo.compiler.codegen.SourceOutputKt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Generates the news GraphQL client (Apollo Kotlin) at build time.
 * Arguments: schema file, operations file, output folder, folder of committed sources.
 * A generated file that already stands among the committed sources is dropped: the committed one wins.
 */
public class ApolloCodegen {

    public static void main(String[] args) throws IOException {
        // Arguments are read by position with no count check, so fewer than four throws
        // ArrayIndexOutOfBoundsException before anything is generated.
        File schema = new File(args[0]);
        File operations = new File(args[1]);
        File output = new File(args[2]);
        Path committed = Path.of(args[3]);

        // The three id scalars become Kotlin strings, and Timestamp becomes a Kotlin Long
        // converted through Apollo's LongAdapter.
        CodegenSchemaOptions schemaOptions = new CodegenSchemaOptions(
                Map.of("PostId", "kotlin.String", "ProfileId", "kotlin.String", "ReactionId", "kotlin.String", "Timestamp", "kotlin.Long"),
                Map.of("Timestamp", "com.apollographql.apollo.api.LongAdapter"),
                null);
        IrOptions irOptions = new IrOptions(null, null, null, null, null, null, null, null, null);
        // The news model files import generated types such as AddPollInput and ChannelFragment
        // from this package.
        CodegenOptions codegenOptions = new CodegenOptions(TargetLanguage.KOTLIN_1_9, "de.braretix.mobile.gateway.news.generated",
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);

        SourceOutput sources = ApolloCompiler.INSTANCE.buildSchemaAndOperationsSources(
                List.of(new InputFile(schema, schema.getName())),
                List.of(new InputFile(operations, operations.getName())),
                schemaOptions, irOptions, codegenOptions,
                null, OptionsKt.getDefaultOperationOutputGenerator(), null, null, null, null,
                OptionsKt.getDefaultLogger(), null);
        SourceOutputKt.writeTo(sources, output, true, null);

        Path outputPath = output.toPath();
        try (Stream<Path> files = Files.walk(outputPath)) {
            // toList collects the whole walk first, so no file is deleted while the lazy stream is
            // still traversing the tree.
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                if (Files.exists(committed.resolve(outputPath.relativize(file)))) {
                    Files.delete(file);
                }
            }
        }
    }
}
