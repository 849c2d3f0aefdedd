/*
 * Nested immutable model of local test sets. TestSets maps names to TestSet, each TestSet maps
 * names to TestGroup and keeps a separate order list, and each TestGroup holds its cases as
 * TopicConfig entries plus an Audience. An Audience maps names to Conditions, and each Condition
 * joins its Operands with AND or OR. An Operand pairs one of eight comparison operators with a
 * value of any type. The classes only hold data; nothing here evaluates conditions or assigns
 * users.
 */
package app.autopilot.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import topic.TopicConfig;

import java.util.List;
import java.util.Map;

/**
 * Local test sets keyed by name.
 */
public class TestSets {
    @NonNull
    private final Map<String, TestSet> testSets;

    public TestSets(@NonNull Map<String, TestSet> testSets) {
        this.testSets = testSets;
    }

    @NonNull
    public Map<String, TestSet> getTestSets() {
        return testSets;
    }

    /**
     * A named test set with its groups and their order.
     */
    public static class TestSet {
        @NonNull
        private final String name;
        @NonNull
        private final Map<String, TestGroup> groups;
        /**
         * A map carries no sequence of its own, so group order is kept in this list of names. This
         * class does not tie the list's entries to the keys of groups.
         */
        @NonNull
        private final List<String> order;

        public TestSet(@NonNull String name, @NonNull Map<String, TestGroup> groups, @NonNull List<String> order) {
            this.name = name;
            this.groups = groups;
            this.order = order;
        }

        @NonNull
        public String getName() {
            return name;
        }

        @NonNull
        public Map<String, TestGroup> getGroups() {
            return groups;
        }

        @NonNull
        public List<String> getOrder() {
            return order;
        }
    }

    /**
     * A test group: its cases, its audience and the largest share of users it may take.
     */
    public static class TestGroup {
        @NonNull
        private final String name;
        /**
         * A primitive int, so it always holds a value and cannot be left unset. This class sets no
         * range or scale for it.
         */
        private final int maxTestUserRatio;
        @NonNull
        private final List<TopicConfig> cases;
        @NonNull
        private final Audience audience;

        public TestGroup(@NonNull String name, int maxTestUserRatio, @NonNull List<TopicConfig> cases,
                         @NonNull Audience audience) {
            this.name = name;
            this.maxTestUserRatio = maxTestUserRatio;
            this.cases = cases;
            this.audience = audience;
        }

        @NonNull
        public String getName() {
            return name;
        }

        public int getMaxTestUserRatio() {
            return maxTestUserRatio;
        }

        @NonNull
        public List<TopicConfig> getCases() {
            return cases;
        }

        @NonNull
        public Audience getAudience() {
            return audience;
        }
    }

    /**
     * Conditions, keyed by name, that a user must meet to join a test group.
     */
    public static class Audience {
        @NonNull
        private final Map<String, Condition> conditions;

        public Audience(@NonNull Map<String, Condition> conditions) {
            this.conditions = conditions;
        }

        @NonNull
        public Map<String, Condition> getConditions() {
            return conditions;
        }

        /**
         * A named condition whose operands are combined with a logic operator.
         */
        public static class Condition {
            @NonNull
            private final String name;
            @NonNull
            private final LogicOperator logicOperator;
            /**
             * The list uses the raw Operand type, so operands in one condition may carry values of
             * different types, and the compiler does not check them.
             */
            @NonNull
            private final List<Operand> operands;

            public Condition(@NonNull String name, @NonNull LogicOperator logicOperator,
                             @NonNull List<Operand> operands) {
                this.name = name;
                this.logicOperator = logicOperator;
                this.operands = operands;
            }

            @NonNull
            public String getName() {
                return name;
            }

            @NonNull
            public LogicOperator getLogicOperator() {
                return logicOperator;
            }

            @NonNull
            public List<Operand> getOperands() {
                return operands;
            }

            /**
             * An operator applied to a value.
             */
            public static class Operand<T> {
                @NonNull
                private final Operator operator;
                /**
                 * The type parameter leaves the value's type open and the value may be null, so
                 * code reading it has to handle both the type and the null case.
                 */
                @Nullable
                private final T value;

                public Operand(@NonNull Operator operator, @Nullable T value) {
                    this.operator = operator;
                    this.value = value;
                }

                @NonNull
                public Operator getOperator() {
                    return operator;
                }

                @Nullable
                public T getValue() {
                    return value;
                }
            }
        }

        /**
         * How the operands of a condition are combined.
         */
        public enum LogicOperator {
            /**
             * The two values keep their usual logical sense: all operands versus at least one.
             */
            AND,
            OR
        }

        /**
         * Comparison applied by an operand.
         */
        public enum Operator {
            /**
             * Eight comparisons: equality and its negation, four orderings, and the membership
             * pair IN and NOT_IN. The ordering ones only apply to values that can be ordered.
             */
            EQUAL,
            NOT_EQUAL,
            GREATER_THAN,
            GREATER_OR_EQUAL,
            LESS_THAN,
            LESS_OR_EQUAL,
            IN,
            NOT_IN
        }
    }
}
